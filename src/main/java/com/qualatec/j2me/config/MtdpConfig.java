/*
 * Loads config/config.xml from the app assets into static tables when initConfig is called, then
 * serves them through synchronized static accessors. Parsing is event driven: an anonymous handler
 * acts only after a configs element opens, and flags for the apis, widgets and android sections
 * decide which table each child element feeds. Key elements fill the attribute table read by
 * getAttribute, api and widget elements map ids and tags to class names, and font elements fill
 * the public textSize table. The tables are never cleared, so calling initConfig again adds to or
 * overwrites earlier entries.
 */
package com.qualatec.j2me.config;

import com.qualatec.j2me.Constants;
import com.qualatec.j2me.ui.core.MainMIDlet;
import com.qualatec.j2me.xml.LightXmlParser;
import com.qualatec.j2me.xml.LightXmlParserHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class MtdpConfig {
    /**
     * Attribute name to value; values from key elements are trimmed, and a missing value attribute
     * is stored as an empty string.
     */
    private static final Hashtable config = new Hashtable();
    /**
     * Api id to class name, both trimmed, from api elements.
     */
    private static final Hashtable apis = new Hashtable();
    /**
     * Widget tag to class name, both trimmed, from widget elements.
     */
    private static final Hashtable widgets = new Hashtable();
    /**
     * Font name to value from font elements; it is public and is filled without taking the class
     * lock.
     */
    public static final Hashtable<String,String> textSize=new Hashtable<String,String>();
    private MtdpConfig(){}
    public static void initConfig(){
    	parse();
    }
    private static void parse(){
        InputStream is = null;
        try {
        	is = MainMIDlet.getDefault().getAssets().open("config/config.xml");
        	// With no stream nothing is parsed and the tables keep their current entries.
        	if (is == null)return;
            LightXmlParser.parse(is, Constants.DEFAULT_CHARSET_NAME,
                    new LightXmlParserHandler() {
                        // parseStart turns on at the first configs element and off only at the end
                        // of the document.
                        private boolean parseStart = false;
                        private boolean apiStart = false;
                        private boolean widgetStart = false;
                        // endElement never clears this flag, so font elements anywhere after the
                        // first android element are read.
                        private boolean androidStart = false;
                        public void characters(String characters, boolean isCDATA) {
                        }
                        public void endDocument() {
                            parseStart = false;
                        }
                        public void endElement(String name) {
                            // Only closing apis or widgets ends a section; other closing tags,
                            // including configs, change nothing.
                            if (parseStart) {
                                if ("apis".equals(name)) {
                                    apiStart = false;
                                } else if ("widgets".equals(name)) {
                                    widgetStart = false;
                                }
                            }
                        }
                        public void startDocument() {

                        }
                        public void startElement(String name, Hashtable attributes) {
                            // Elements before the first configs element are ignored; the configs
                            // element itself then falls through the branch below without matching
                            // any case.
                            if (!parseStart) {
                                if ("configs".equals(name)) {
                                    parseStart = true;
                                }
                            }
                            if (parseStart) {
                            	if ("apis".equals(name)) {
                                    apiStart = true;
                                } else if ("widgets".equals(name)) {
                                    widgetStart = true;
                                }else if("android".equalsIgnoreCase(name)){
                                	androidStart=true;
                                }else if (apiStart&&!widgetStart&&"api".equals(name)) {
                                    String id = (String) attributes.get("id");
                                    String clazz = (String) attributes.get("class");
                                    if (id != null && id.trim().length() > 0
                                            && clazz != null
                                            && clazz.trim().length() > 0) {
                                        apis.put(id.trim(), clazz.trim());
                                    }
                                } else if (widgetStart&&!apiStart&&"widget".equals(name)) {
                                    String tag = (String) attributes.get("tag");
                                    String clazz = (String) attributes.get("class");
                                    if (tag != null && tag.trim().length() > 0
                                            && clazz != null
                                            && clazz.trim().length() > 0) {
                                        widgets.put(tag.trim(), clazz.trim());
                                    }
                                }else if (!widgetStart&&!apiStart&&"key".equals(name)) {
                                    String keyname = (String) attributes.get("name");
                                    String value = (String) attributes.get("value");
                                    if(keyname!=null&&keyname.trim().length()>0){
                                    	setAttribute(keyname.trim(),(value==null?"":value.trim()));
                                    }
                                }else if(androidStart&&"font".equalsIgnoreCase(name)){
                                    String fontname = (String) attributes.get("name");
                                    String value = (String) attributes.get("value");
                                    textSize.put(fontname, value);
                                }
                            }
                        }
                    });
        } catch (IOException e) {
            // An IO failure is only printed, so the tables keep whatever entries were added before
            // it.
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (Throwable t) {
                // close failures are ignored
            }
        }
    }

    /**
     * Returns the live table rather than a copy, so callers see later changes and can modify it.
     */
    public synchronized static Hashtable getUserApi() {
        return apis;
    }

    public synchronized static Hashtable getUserWidget() {
        return widgets;
    }

    /**
     * Also called by the parser for key elements; a null name or value makes Hashtable.put throw
     * NullPointerException.
     */
    public synchronized static void setAttribute(String name, String value) {
        config.put(name, value);
    }
    public synchronized static String getAttribute(String name) {
        return (String) config.get(name);
    }

    /**
     * The lock covers only creating the enumeration, not iterating over it.
     */
    public synchronized static Enumeration enumerationKeys() {
        return config.keys();
    }
}
