/*
 * Central constant pool for the book reader: version numbers, download and buffer sizes, colours,
 * error codes with their message table, byte offsets of fields inside stored header and content
 * records, and lookup tables for transitions and icons. It holds no methods. Interface fields are
 * implicitly public, static and final, so any implementing or importing class reads the values by
 * name. In most record groups each name is the start of a field and a *_SIZE name is the record
 * length, so moving one offset means checking its neighbours and that size. The RS20, RS33 and
 * RS40 sets extend an earlier layout by appending fields after the previous size.
 */
package com.qualatec.j2me.ebook;

//外部仕様

public interface CSDef {
    
    //バージョン情報
    public static final int MAJOR_VER = 4;                  //メジャーバージョン
    public static final int MINOR_VER = 3;                  //マイナーバージョン
    public static final int BUILD_VER = 1;                  //ビルドバージョン
    
    //定数定義
    //APP関連
    public static final int DL_SIZE_ONCE = 0x7800;          //30KB
    /**
     * DLCASH_SIZE 0xC800 is 51,200 bytes (50 KB). That holds one DL_SIZE_ONCE chunk of 0x7800 =
     * 30,720 bytes with 20,480 to spare. STRAGE_SIZE further down has the same value.
     */
    public static final int DLCASH_SIZE = 0xC800;
    public static final int DLBAR_STEP = 10;
    public static final int DLBAR_S_BOX_W = 64;
    public static final int DLBAR_S_BOX_H = 4;
    
    //ダウンロードフラグ
    public static final int DLFLG_DIRECT = 0x01;
    /**
     * The DLFLG_* values are distinct single bits from 0x01 to 0x80, so any set of them fits in
     * one byte and combines with |. For example DLFLG_DIRECT | DLFLG_DLBAR gives 0x41, and one
     * flag is tested with (flags & DLFLG_DLBAR) != 0.
     */
    public static final int DLFLG_SETUP = 0x02;
    public static final int DLFLG_EXIT = 0x04;
    public static final int DLFLG_RETRYCANCEL = 0x08;
    public static final int DLFLG_RETRYEND = 0x10;
    public static final int DLFLG_ICON = 0x20;
    public static final int DLFLG_DLBAR = 0x40;
    public static final int DLFLG_DLBAR_S = 0x80;
    
    //色定義
    public static final int CS_COLOR_WATER = 0x00FFFF00;
    /**
     * These colour values put blue in bits 16–23 and red in bits 0–7. CS_COLOR_BLUE is 0xFF0000
     * and CS_COLOR_RED is 0x0000FF, and orange 0x0080FF reads as red FF, green 80, blue 00. New
     * colours must follow the same byte order to match.
     */
    public static final int CS_COLOR_GRAY = 0x00808080  ;
    public static final int CS_COLOR_LTGRAY = 0x00C0C0C0;
    public static final int CS_COLOR_BLUE = 0xFF0000;
    public static final int CS_COLOR_RED = 0x0000FF;
    public static final int CS_COLOR_ORANGE = 0x000080FF;
    public static final int CS_COLOR_YELLOW = 0x00FFFF;
    public static final int CS_COLOR_WHITE = 0x00FFFFFF;
    public static final int CS_COLOR_BLACK = 0x000000;
    
    //スリープ時間
    public static final int CS_SLEEP = 40;
    public static final int EVT_SLEEP = 60;
    public static final int TRS_SLEEP = 80;
    
    //その他
    public static final int PACK_CODE = 0x4B434150;
    public static final int BOOKMARK_SIZE = 0x40;           //ブックマーク保存サイズ
    
    /**
     * CR_STR is a real carriage return plus line feed. CR_STR2 is a backslash followed by the
     * letter n, and the messages in ERRSTR_TBL break their lines with that CR_STR2 form.
     */
    public static final String CR_STR = "\r\n";
    public static final String CR_STR2 = "\\n";             //カッコ注意、これ2文字
    public static final int CLICKFRM_BLINK_SPD = 8;
    
    public static final int FRAMEMARGIN_SIZE = 10;
    
    public static final int DEBUG_FONT = 0;
    
    //フォント
    public static final int FONT_SMALL = 0;
    /**
     * FONT_SMALL and FONT_MEDIUM are 0 and 1, the only two indices below FONT_MAX (2).
     */
    public static final int FONT_MEDIUM = 1;
    
    /**
     * 0x300000 is 3,145,728 bytes, that is 3 MB.
     */
    public static final int ENHANCE_HEAPSIZE = 0x300000;

    public static final int CS_SIG =  0x30345342;
        
    //---------------------------------------------------
    //RecordStoreの一定サイズ上限
    public static final int STRAGE_SIZE = 0xC800;
    
    //SD保存、ビューワの一定サイズ上限
    public static final int CONTENTS_SIZEMAX = 0x32000;         //200KB
    
    //構造定義
    public static final int DBBOX_SIZE = 0x1400;                //20 * 256
    public static final String DLHEAD_ERRSTR = "error:";         //Error判断用
    /**
     * DLSES_KEYWORD holds a single entry, so only index 0 exists. As with every array here, the
     * final reference cannot change, but its elements can still be reassigned at run time.
     */
    public static final String DLSES_KEYWORD[] = {"APDATA:"};

    //表示解像度対応表
    public static final int[][] mSispSizeList = {
        //{w, h}
        {320, 455},
        {240, 276},
        {240, 375},
        {240, 407},
        {480, 762},
        {480, 796},
    };

    public static final String SUITENAME = "BookReader";
    public static final String VENDORNAME = "qualatec";
    /**
     * A charset name in the form accepted by Java's String(byte[], String) constructor and
     * getBytes(String).
     */
    public static final String STR_ENCODE = "UTF-8";
    
    //パーミッション
    public static final String READ_PERMISSION = "permission";
    public static final String PERMISSION_YES = "permissionYES";
    public static final String PERMISSION_NO = "permissionNO";
    
    public static final int BLKQUEUE_MAX = 256;
    public static final int SHEADER_SIZE_MAX = 256;
    
    /**
     * RESIMG_COUNT of 32 bounds the RES_* image numbers further down. The highest of them is
     * RES_RS_FSTURN_RU = 31.
     */
    public static final int RESIMG_COUNT = 32;
    
    //キーコード定義
    public final static int KEYMODE_CELSYS = 0;
    public final static int KEYMODE_TOPPAN = 1;
        
    //難読化
    public int OBFUSCATE_FACE = 1;
    /**
     * These fields lack the static final modifiers, yet as interface fields they are still public
     * static final constants like the rest.
     */
    public int OBFUSCATE_PROG = 2;
    public int OBFUSCATE_DATA = 3;
    public int OBFUSCATE_MATRIAL = 4;
    public int OBFUSCATE_SIZE = 0x1400;
    public static final int OBFUSCATE_TBL[][] =
    {
        {4, 5, 1, 6, 3, 2, 7, 0}
    };

    public static final int RS_DECQUEUE_MAX = 128;
    public static final int RS_BLKQUEUE_MAX = 32;
    
    public static final int OFFSCR_MAX = 2;
    public static final int SHEETOFFSCR_MAX = 4;
    public static final int FONT_MAX = 2;
    public static final int LANGUAGE_MAX = 4;
    public static final int PROCSTACK_MAX = 8;
    public static final int SEGNODE_MAX = 0x100;
    public static final int MIDIBIN_HEAD = 0x6468544D;
    public static final int WAVEBIN_HEAD = 0x46464952;
    public static final int MEDIAMODE_WAV = 1;
    /**
     * SIZE_*, POINT_* and RECT_* are slot indices into small int arrays. RECT_X through RECT_H are
     * 0 to 3 for a four-element {x, y, w, h} array, so r[RECT_W] is the third slot. The SIZE_ and
     * POINT_ pairs name two slots the same way.
     */
    public static final int SIZE_X = 0;
    public static final int SIZE_Y = 1;                
    public static final int POINT_X = 0;
    public static final int POINT_Y = 1;
    public static final int RECT_X = 0;
    public static final int RECT_Y = 1;
    public static final int RECT_W = 2;
    public static final int RECT_H = 3;
    
    //PageOffsetIndex参照位置
    public static final int PAGEOFFTBL_EVENT = 0 * 4;     
    /**
     * Each PAGEOFFTBL_* is a slot number times 4, giving the byte offset of a 4-byte entry;
     * PAGEOFFTBL_INTEREST is 5 * 4 = 20. Slot 4 (offset 16) has no name here.
     */
    public static final int PAGEOFFTBL_PLANE = 1 * 4;
    public static final int PAGEOFFTBL_RESO = 2 * 4;
    public static final int PAGEOFFTBL_JUMP = 3 * 4;
    public static final int PAGEOFFTBL_INTEREST = 5 * 4;
    public static final int PAGEOFFTBL_FLIST = 6 * 4;
    public static final int OFFSETSAVE_COUNT = 10;
    
    //Global
    //BookMark
    public static final int BKMK_FLG = 0;
    public static final int BKMK_REC = 1;
    public static final int BKMK_GUIDLEN = 176;
    public static final int BKMK_GUID = 177;
    /**
     * BOOKMARK_MAX slots of BOOKMARK_SIZE bytes span 16 × 0x40 = 0x400 bytes. Starting from
     * RSHEAD_BOOKMARK at 0xC00 that ends at 0x1000, inside RS_HEADSIZE 0x1C00.
     */
    public static final int BOOKMARK_MAX = 16;

    //エラーコード
    public static final int ERRCODE_FILENOTHING = 2;
    public static final int ERRCODE_CONTENTSSIZEOVER = 3;
    public static final int ERRCODE_LOADCONNECT = 4;
    public static final int ERRCODE_FILEVERSION = 5;
    public static final int ERRCODE_TERMINAL = 6;
    public static final int ERRCODE_SERVERERRMSG = 11;
    public static final int ERRCODE_CONNECTSETTING = 13;
    public static final int ERRCODE_DL = 17;
    public static final int ERRCODE_SESSIONSIZE = 18;
    public static final int ERRCODE_SESSIONHEADER = 19;
    public static final int ERRCODE_RS = 20;
    public static final int ERRCODE_ILLEGALCONTENTSSIZE = 21;
    public static final int ERRCODE_SETUPVIEW = 22;
    public static final int ERRCODE_DBFAILED = 23;
    public static final int ERRCODE_VIEWERMODE = 24;
    
    //エラーメッセージ(ERRCODE_*で参照)
    public static final String ERRSTR_TBL[] =
    {
        "应用程序无法继续运行。",
        "内存不足。",
        "指定的内容在服务器中不存在。",
        "指定的内容包含超过规定容量的文件。",
        "通讯被中断。",
        "本版本的阅读器无法读取该电子书。\\n请将应用程序升级。",
        "本终端无法阅览该作品。",
        "该作品包含太大的数据。\\n或者该作品中包含的文件数超过规定。",
        "无法从服务器取得数据。\\n请到信号好的地方再试。",
        "内容ID非法。\\n请从浏览器选择作品。",
        "SD卡错误。\\n可能是SD卡被拔出，或者容量不足。\\n请确认后重试。",
        "",
        "下载长度错误。",
        "可能是应用程序的通讯设定不对。请确认后，再重试。",
        "启动参数不对。\\n请确认启动用的HTML。",
        "认证期限错误",
        "无法从URL的JumpList生成",
        "下载错误。",
        "会话长度错误（session size error）",
        "会话头信息异常。",
        "RecordStore的写入/读出失败。",
        "内容长度信息非法。",
        "视图生成失败。",
        "data bank错误。",
        "ViewerMode错误。\\n该内容无法由Booksurfing播放。",
        "UID ERROR",
        "无法生成订购列表。",
        "NEW VU&KEY ERROR"
    };
    
    //---------------------------------------------------
    public static final int DBTOTALFILE_MAX = 10000;

    public static final String STRAGENAME = "BRSTRK";
    public static final String RSHEADNAME = "RSHEADK";

    /**
     * 0x64000 is 409,600 bytes, exactly twice CONTENTS_SIZEMAX (0x32000).
     */
    public static final int POOLBUF_SIZE = 0x64000;         //400KB
    
    //---------------------------------------------------//
    
    //コンテンツ再生バージョン
    public static final int RS_VER = 0;
    public static final int RS_TARGET_DISP = 2;
    public static final int RS_TARGET_B0 = 0;               
    public static final int RS_TARGET_B1 = 1;
    public static final int RS_TARGET_ALL = 3;
    /**
     * RS_TARGET_B0, _B1 and _DISP are 0, 1 and 2, and RS_TARGET_ALL is 3. TARGET_ALL repeats the
     * value 3 under a second name, so the two compare equal.
     */
    public static final int TARGET_ALL = 3;
    
    //RECオフセット定義
    public static final int RSHEAD_SIG = 0;
    public static final int RSHEAD_RECCNT = 1;
    /**
     * After RSHEAD_SIG at 0 and RSHEAD_RECCNT at 1, the four version fields sit at consecutive
     * offsets 4–7, one byte each. The size fields follow 4 bytes apart at 8, 12 and 16.
     */
    public static final int RSHEAD_MAJORVER = 4;
    public static final int RSHEAD_MINORVER = 5;
    public static final int RSHEAD_RSVER = 6;
    public static final int RSHEAD_BUILDVER = 7;
    public static final int RSHEAD_FACESIZE = 8;
    public static final int RSHEAD_PROGSIZE = 12;
    public static final int RSHEAD_JUMPTBLSIZE = 16;
    /**
     * The GUID at RSHEAD_GUID spans RSHEAD_GUIDLEN = 24 bytes, from 64 through 87.
     */
    public static final int RSHEAD_GUID = 64;

    //コンテンツヘッダ
    public static final int RSHEAD_GUIDLEN = 24;
        
    public static final int RSHEAD_BOOKMARK = 0xC00;
    /**
     * RSHEAD_DBFILENO 0xA20, DBFILELEN 0xAC0 and DBFILEBNK 0xBB0 leave 0xA0 (160) and 0xF0 (240)
     * bytes between them. From 0xBB0 only 0x50 (80) bytes remain before RSHEAD_BOOKMARK at 0xC00,
     * so growing any of these areas runs into the next.
     */
    public static final int RSHEAD_DBFILENO = 0xA20;
    public static final int RSHEAD_DBFILELEN = 0xAC0;
    public static final int RSHEAD_DBFILEBNK = 0xBB0;
    /**
     * RSHEAD_DBBNKCNT 0x1C and RSHEAD_DBFILECNT 0x1E sit just below the settings bytes that start
     * at RSHEAD_DLBAR 0x20.
     */
    public static final int RSHEAD_DBFILECNT = 0x1E;
    public static final int RSHEAD_DBBNKCNT = 0x1C;
        
    /**
     * RSHEAD_DLBAR through RSHEAD_FLIST are consecutive offsets from 0x20 to 0x29, with 0x25
     * unnamed. Consecutive values leave one byte per setting.
     */
    public static final int RSHEAD_DLBAR = 0x20;
    public static final int RSHEAD_VIBRATION = 0x21;
    public static final int RSHEAD_SOUNDVOL = 0x22;
    public static final int RSHEAD_KEYMODE = 0x23;
    public static final int RSHEAD_BACKLIGHT = 0x24;
    public static final int RSHEAD_DISDLNOTIFI = 0x26;
    public static final int RSHEAD_DISPACKDL = 0x27;
    public static final int RSHEAD_BFLISTSORT = 0x28;
    public static final int RSHEAD_FLIST = 0x29;
    
    //音量
    public static final int SNDVOL_TBL[] = {0, 20, 50, 100};
    
    //バックライト
    public static final int BKLT_COUNT = 240;
    /**
     * Each BKLT_* value has a _SHT counterpart with a smaller value: count 240 against 4, speed 6
     * against 1, and vibration 1 against 0.
     */
    public static final int BKLT_COUNT_SHT = 4;
    public static final int BKLT_SPEED = 6;
    public static final int BKLT_SPEED_SHT = 1;
    public static final int BKLT_WITHVIB = 1;
    public static final int BKLT_WITHVIB_SHT = 0;
    /**
     * BKLT_SPDTBL doubles at each step (120, 240, 480, 960), giving four levels at indices 0 to 3.
     */
    public static final int BKLT_SPDTBL[] = {120, 240, 480, 960};
    
    //Plane情報
    public static final int RSHREC_BODY_ID = 1;
    /**
     * 0x1C00 is 7,168 bytes, the same as RS_HEADSIZE.
     */
    public static final int RSHREC_BODY_SIZE = 0x1C00;          //7K
    
    public static final int SEGBOTTOMTBL_MAX = 12000;
    public static final int VERTINDEXTBL_MAX = 12000;

    /**
     * OVERSAMPLING_RAS 0x10 equals 1 << OVERSAMPLINGSHIFT_RAS (4), and OVERSAMPLING_RAS_MASK 0xF
     * is that value minus one. So a value splits as v >> 4 and v & 0xF; for 0x35 that gives 3 and
     * 5. The vector pair keeps the same relation, 2 = 1 << 1, so these constants must change
     * together.
     */
    public static final int OVERSAMPLING_RAS = 0x10;
    public static final int OVERSAMPLING_VEC = 0x2;
    public static final int OVERSAMPLING_RAS_MASK = 0xF;  
    public static final int OVERSAMPLINGSHIFT_RAS = 4;
    public static final int OVERSAMPLINGSHIFT_VEC = 1;

    public static final int RENDERBLK_WH = 0x3C;            //60
    public static final int RENDERBUF_SIZE2 = 0x1210;
    public static final byte RENDERFLG_RAS = 0x02;
    public static final byte RENDERFLG_VEC = 0x01;
    /**
     * RENDERFLG_RAS is 0x02 while RS_RENDERFLG_RAS is 0x01, and RENDERFLG_VEC is also 0x01. The
     * RS_ name and the plain name are therefore not interchangeable.
     */
    public static final int RS_RENDERFLG_RAS = 0x01;
    
    //レンダーモード
    public static final int RENDERMODE_VEC = 1;
    public static final int RENDERMODE_RAS10 = 3;
    public static final int RENDERMODE_RAS11 = 4;
    
    //      分解系
    public static final int VECHEAD_BLKSIZE = 0x0;
    /**
     * VECHEAD_* are byte offsets in a vector header. Block size, width, height and flags sit 2
     * bytes apart at 0–6, then offsets follow 4 bytes apart at 8, 0xC, 0x10, 0x14 and 0x18.
     * VECHEAD_CTRLOFF (0x14) is listed after VECHEAD_BLKOFF (0x18) but lies before it.
     */
    public static final int VECHEAD_BLKW = 0x2;
    public static final int VECHEAD_BLKH = 0x4;
    public static final int VECHEAD_FLG = 0x6;
    public static final int VECHEAD_PLTOFF = 0x8;
    public static final int VECHEAD_SEGOFF = 0xC;
    public static final int VECHEAD_VERTOFF = 0x10;
    public static final int VECHEAD_BLKOFF = 0x18;
    public static final int VECHEAD_CTRLOFF = 0x14;
    
    //ブロック群の情報 4
    public static final int VECBLK_SIZE = 0x4;
    /**
     * A block record is VECBLK_SIZE = 4 bytes: VECBLK_SEGNO at 0 and VECBLK_VERTNO at 2, two bytes
     * each.
     */
    public static final int VECBLK_SEGNO = 0x0;
    public static final int VECBLK_VERTNO = 0x2;
    
    //セグメント群の情報 3
    public static final int VECSEG_SIZE = 0x3;
    /**
     * A segment record is VECSEG_SIZE = 3 bytes, with VECSEG_VERTCNT, VECSEG_PLTNO and
     * VECSEG_INSERT taking one byte each.
     */
    public static final int VECSEG_VERTCNT = 0x0;
    public static final int VECSEG_PLTNO = 0x1;
    public static final int VECSEG_INSERT = 0x2;
    
    //頂点座標 2
    public static final int VECVERT_SIZE = 0x2;
    /**
     * A vertex is VECVERT_SIZE = 2 bytes with VECVERT_Y at 1. Offset 0 has no name here.
     */
    public static final int VECVERT_Y = 0x1;
    
    //フラグ
    public static final int VECFLG_COLOR = 0x01;
    
    //      ラスター11フラグ
    public static final int RASHEAD11_FLG = 0x9;
    /**
     * Sorted by value, the RASHEAD11_* offsets are BLKW 0, BLKH 2, BLKSIZE 4, PIXSIZE 6, RESOUP 7,
     * INTERLACESKIP 8 and FLG 9. After those come PLTOFF 0xC, BLKOFF 0x10, SEGOFF 0x14 and PIXOFF
     * 0x18, four bytes apart.
     */
    public static final int RASHEAD11_PLTOFF = 0xC;
    public static final int RASHEAD11_SEGOFF = 0x14;
    public static final int RASHEAD11_BLKOFF = 0x10;
    public static final int RASHEAD11_BLKSIZE = 0x4;
    public static final int RASHEAD11_BLKW = 0x0;
    public static final int RASHEAD11_BLKH = 0x2;
    public static final int RASHEAD11_PIXOFF = 0x18;
    public static final int RASHEAD11_PIXSIZE = 0x6;
    public static final int RASHEAD11_RESOUP = 0x7;
    public static final int RASHEAD11_INTERLACESKIP = 0x8;
    public static final int RAS11FLG_COLOR = 0x1;
    //セグメントフォーマット
    public static final int RASSEG_X = 0x0;
    /**
     * A raster segment is RASSEG_SIZE = 8 bytes. X, Y, W and H take one byte each at 0–3, and
     * RASSEG_BITOFF starts at 4, leaving bytes 4–7 before the next segment.
     */
    public static final int RASSEG_Y = 0x1;
    public static final int RASSEG_W = 0x2;
    public static final int RASSEG_H = 0x3;
    public static final int RASSEG_BITOFF = 0x4;
    public static final int RASSEG_SIZE = 0x8;
    
    //プラン情報
    public static final int PLANE_MAX = 0x6C;
    /**
     * PLANEINFO_SIZE 0x1C is 28 bytes per plane, so PLANE_MAX (0x6C = 108) entries take 108 × 28 =
     * 3,024 bytes. BALLOONLIST_MAX and INSIDEFLG_SIZE use the same count, 0x6C.
     */
    public static final int PLANEINFO_SIZE = 0x1C;
    //フラグ情報
    public static final int PLANEATR_BALLOON = 0x01;

    //RSプラン属性
    public static final int RS_PLANEATR_BALLOON = 0x01;
    public static final int RS_PLANEATR_CENTER = 0x04;
    public static final int RS_PLANEATR_BACKCLR = 0x08;

    /**
     * RSPLANE_X through RSPLANE_TBLOFF run from 4 to 18 in steps of 2, so each is a two-byte
     * field. Bytes 0–3 carry no name here.
     */
    public static final int RSPLANE_X = 4;
    public static final int RSPLANE_Y = 6;
    public static final int RSPLANE_W = 8;
    public static final int RSPLANE_H = 10;
    public static final int RSPLANE_BLKW = 12;          //セルサイズ
    public static final int RSPLANE_BLKH = 14;
    public static final int RSPLANE_ATR = 16;
    public static final int RSPLANE_TBLOFF = 18;

    /**
     * PLANEINFO_* fields sit two bytes apart from 4 to 0x1A. PLANEINFO_ZOOM (0x16) is listed after
     * PLANEINFO_ATR (0x18) but lies before it, and 0x14 has no name. PLANEINFO_BALLOONZOOM at 0x1A
     * ends exactly at PLANEINFO_SIZE 0x1C.
     */
    public static final int PLANEINFO_RECTX = 0x4;
    public static final int PLANEINFO_RECTY = 0x6;
    public static final int PLANEINFO_RECTW = 0x8;
    public static final int PLANEINFO_RECTH = 0xA;
    public static final int PLANEINFO_CX = 0xC;
    public static final int PLANEINFO_CY = 0xE;
    public static final int PLANEINFO_COFFX = 0x10;
    public static final int PLANEINFO_COFFY = 0x12;
    public static final int PLANEINFO_ATR = 0x18;
    public static final int PLANEINFO_ZOOM = 0x16;
    public static final int PLANEINFO_BALLOONZOOM = 0x1A;
            
    public static final int GRAYBITMAX_RAS = 0x100;
    public static final int GRAYBITMAX_VEC = 0x20;
            
    //フレーム分解系
    public static final int EVTFRM_SIZE = 8;
    /**
     * The base sizes grow in later formats. The RS40 frame adds bytes 8–0xA to EVTFRM_SIZE 8,
     * reaching EVTFRM40_SIZE 11. The event block grows from 10 to 0xB in RS33 and to 12 in RS40.
     */
    public static final int EVTBLK_SIZE = 10;
    
    //プラン分解系
    public static final int PLANESEC_SIZE = 8;
    /**
     * A plane section header is PLANESEC_SIZE = 8 bytes, with PLANESEC_KIND at 0 and
     * PLANESEC_DATASIZE at 4.
     */
    public static final int PLANESEC_DATASIZE = 4;
    public static final int PLANESEC_KIND = 0;
        
    //コマ分解系
    //;//プログラムレコード情報
    public static final int KPROG_SECTBL = 0x2;
        
    //基本情報
    public static final int KSTEP_X = 0;
    /**
     * The base step record is KSTEP_SIZE = 8 bytes: two-byte X and Y, then one byte each for
     * KSTEP_FLG, KSTEP_BLN, KSTEP_EVTNO and KSTEP_SCLTIME. Later layouts append fields starting at
     * the previous size: RS20 grows it to 0xC, RS33 to 0xE and RS40 to 0x10.
     */
    public static final int KSTEP_Y = 2;
    public static final int KSTEP_FLG = 4;
    public static final int KSTEP_BLN = 5;
    public static final int KSTEP_EVTNO = 6;
    public static final int KSTEP_SCLTIME = 7;
    public static final int KSTEP_SIZE = 8;
    
    //ステップフラグ
    public static final int KSTEPFLG_UPCAPTION = 0x01;
    public static final int KSTEPFLG_SNDWAITNEXT = 0x02;
    public static final int KSTEPFLG_DISKEY = 0x04;
    
    //;//フラグ情報
    public static final int KKOMA_FLG = 0;
    /**
     * The base record is KKOMA_SIZE = 7 bytes: KKOMA_FLG at 0, KKOMA_BKRED, _BKGREEN and _BKBLUE
     * at 1–3, KKOMA_IMGWH at 4, and step and BLN counts at 5 and 6. RS20 appends bytes 7 to 9 for
     * KKOMA20_SIZE 0xA, and RS40 appends 0xA to 0xC for KKOMA40_SIZE 0xD.
     */
    public static final int KKOMA_BKRED = 0x1;
    public static final int KKOMA_BKGREEN = 0x2;
    public static final int KKOMA_BKBLUE = 0x3;
    public static final int KKOMA_STEPCNT = 0x5;
    public static final int KKOMA_BLNCNT = 0x6;
    //コマ情報 7
    public static final int KKOMA_SIZE = 7;
    
    public static final int KKOMA_IMGWH = 0x4;
    
    //コマフラグ
    public static final int KKOMAFLG_AUTOSTEP = 0x02;
    public static final int KKOMAFLG_NOTBACK = 0x04;
    public static final int KKOMAFLG_FINISH = 0x08;
    public static final int KKOMAFLG_NOTNEXT = 0x10;
    
    //補掛け処理Flg
    public static final int INVOKE_NONE = -1;
    /**
     * INVOKE_NONE is -1, so it never equals any request number, which run from 1 to 11.
     */
    public static final int INVOKE_AUTOPAGE_UP = 1;
    public static final int INVOKE_AUTOPAGE_DOWN = 2;
    public static final int INVOKE_JPEG_UP = 3;
    public static final int INVOKE_JPEG_DOWN = 4;
    public static final int INVOKE_RSCRL_UP = 5;
    public static final int INVOKE_RSCRL_DOWN = 6;
    public static final int INVOKE_JUMP_PAGE = 7;
    public static final int INVOKE_USE_BKMK = 8;
    public static final int INVOKE_TRY_BKMK = 9;
    public static final int INVOKE_JPEG_FIRSTPAGE = 10;
    public static final int INVOKE_RSCRL_FIRSTPAGE = 11;
        
    //再生モード
    public static final int MODE_SCRL = 1;
    public static final int MODE_JPEG = 2;
    public static final int MODE_RSCRL = 3;
    public static final int MODE_BUNKO = 4;
    
    //処理番号
    public static final int PROC_SCRLVIEW = 5;
    public static final int PROC_SCRLBLN = 6;
    public static final int PROC_JPEGVIEW = 14;
    public static final int PROC_RSCRLVIEW = 16;
    public static final int PROC_RSCRLEVENT = 18;
    public static final int PROC_RSCRLBLN = 19;
    public static final int PROC_DL = 38;
    public static final int PROC_RSCRLSEQSCRLMB = 40;
    
    //フェイス属性
    public static final int FACEATR_LEFTBINDING = 0x1;
    /**
     * FACEATR_* are distinct single bits. The highest, FACEATR_RSCRL_FREESCRL at 0x40000, is bit
     * 18, so a variable holding them needs more than 16 bits. Test one bit with (atr &
     * FACEATR_JPEG) != 0.
     */
    public static final int FACEATR_LOCKZOOM = 0x4;
    public static final int FACEATR_SETZOOM = 0x10;
    public static final int FACEATR_JPEG = 0x20;
    public static final int FACEATR_VCARD = 0x40;
    public static final int FACEATR_BEVIEW = 0x80;
    public static final int FACEATR_RSCRL = 0x100;
    public static final int FACEATR_BUNKO = 0x2000;
    public static final int FACEATR_FLIST = 0x4000;
    public static final int FACEATR_DISMOVMENU = 0x8000;
    public static final int FACEATR_RSCRL_FREESCRL = 0x40000;
    
    //ストーリーヘッダ
    public static final int STORYHEAD_MAJOR = 0;
    /**
     * Story header offsets 0–3 are one-byte fields. STORYHEAD_ATR at 4 runs up to
     * STORYHEAD_PAGEMAX at 8, four bytes, wide enough for the bit-18 FACEATR values. From 40 to 54
     * the header holds two-byte offset and length pairs for the DATAINFO, TERM, TXT and ID areas.
     */
    public static final int STORYHEAD_MINOR = 1;
    public static final int STORYHEAD_OBFUSCATE_SIG = 2;
    public static final int STORYHEAD_OBFUSCATE_ID = 3;
    public static final int STORYHEAD_ATR = 4;
    public static final int STORYHEAD_PAGEMAX = 8;
    public static final int STORYHEAD_LANGMAX = 14;
    public static final int STORYHEAD_BAK_R = 20;
    public static final int STORYHEAD_BAK_G = 21;
    public static final int STORYHEAD_BAK_B = 22;
    public static final int STORYHEAD_DEFZOOM = 23;
    public static final int STORYHEAD_GPPID = 25;
    public static final int STORYHEAD_DATAINFOOFF = 40;
    public static final int STORYHEAD_DATAINFOLEN = 42;
    public static final int STORYHEAD_TERMOFF = 44;
    public static final int STORYHEAD_TERMLEN = 46;
    public static final int STORYHEAD_TXTOFF = 48;
    public static final int STORYHEAD_TXTLEN = 50;
    public static final int STORYHEAD_IDOFF = 52;
    public static final int STORYHEAD_IDLEN = 54;
    
    //ビューワのズーム範囲
    public static final int VIEWERZOOM_MIN = 30;
    public static final int VIEWERZOOM_MAX = 80;
    
    public static final int GPP_ID = 0x33;                  //51
        
    //アニメーション関連
    public static final int TIMECUR_RES_CNT = 4;
    public static final int TIMECUR_BOX_WH = 28;
    public static final int RES_ARROW_RIGHT = 1;
    public static final int RES_TIMECUR_0 = 17;
    public static final int RES_RS_FSPAGE_L = 22;
    public static final int RES_RS_FSPAGE_R = 23;
    public static final int RES_RS_FSCUR_L = 25;
    public static final int RES_RS_FSCUR_R = 26;
    public static final int RES_RS_FSCUR_U = 27;
    public static final int RES_RS_FSCUR_D = 24;
    public static final int RES_RS_FSTURN_LU = 29;
    public static final int RES_RS_FSTURN_RU = 31;
    public static final int RES_RS_FSTURN_LD = 28;
    public static final int RES_RS_FSTURN_RD = 30;
            
    //レンダーキューの量の上限
    public static final int RENDERQUEUE_MAX = 0x200;
        
    public static final int SCROLLLINE_MAX = 0x100;
    
    //スクロールバー
    public static final int SCRLBOX_BAR_W = 8;
    public static final int SCRLBOX_BAR_THUMB_H = 16;
    
    //ウィンドウ枠
    public static final int WINFRM_WG = 16;
    public static final int WINFRM_HG = 8;
    
    //プランセクション
    public static final int PLANESECTION_MAX = 4;
    public static final int OBFUSCATE_ID[] = {203};
    public static final int ENABLE_TERM[] = {29};
    
    /** PermissionBox識別子 */
    public static final int BMBOX_USE = 0;
    /**
     * Several BMBOX_* names share offsets: _USE and _AUTO at 0, _PAGENO and _KOMANO at 1,
     * _KOMASTEPNO and _FRAMENO at 3, and _ZOOM and _SEQSCRL at 4. One byte therefore has a
     * different meaning under each name. BMBOX_OFFX and BMBOX_OFFY are two apart at 6 and 8, and
     * OFFY's two bytes end at BMBOX_SIZE 10.
     */
    public static final int BMBOX_AUTO = 0;
    public static final int BMBOX_PAGENO = 1;
    public static final int BMBOX_KOMANO = 1;
    public static final int BMBOX_KOMASTEPNO = 3;
    public static final int BMBOX_FRAMENO = 3;
    public static final int BMBOX_ZOOM = 4;
    public static final int BMBOX_CLISTIDX = 5;
    public static final int BMBOX_OFFX = 6;
    public static final int BMBOX_OFFY = 8;
    public static final int BMBOX_SEQSCRL = 4;
    public static final int BMBOX_SIZE = 10;        
    
    //RS共通領域サイズ
    public static final int RS_HEADSIZE = 0x1C00;           //7K
    
    public static final int RS_FRAME_GAP = 10;
    public static final int RS_FRMFLG_SNDAUTOSTEP = 0x01;
    
    //JPEG再生関連
    public static final int JUMPTBL_SIZE = 0x1000;
    /**
     * A jump table keeps its count at JUMPTBL_TBLCOUNT 0 and its list from JUMPTBL_LISTTBL 4. Each
     * entry holds the page at 0, KOMA at 2, the string length at 4 and the string offset at 8.
     * JUMPTBL_SIZE 0x1000 is 4,096 bytes.
     */
    public static final int JUMPTBLDT_PAGE = 0x0;
    public static final int JUMPTBLDT_KOMA = 0x2;
    public static final int JUMPTBLDT_STRLEN = 0x4;
    public static final int JUMPTBLDT_STROFF = 0x8;
    public static final int JUMPTBL_TBLCOUNT = 0x0;
    public static final int JUMPTBL_LISTTBL = 0x4;
    public static final int JPEGSNDFLG_LOOP = 0x10;
    public static final int JPEGSNDFLG_STOP = 0x80;
    
    //画像系
    public static final int KHOTRECT_SHOW_SPD = 8;
    public static final int KCAP_STEP_CNT = 8;
    public static final int KCAP_SLIDE_SPD = 8;
    /**
     * KCAP_FORE_RGB at 0 and KCAP_BACK_RGB at 3 leave three bytes per colour, so KCAP_STR at 6
     * begins right after the second colour.
     */
    public static final int KCAP_STR = 6;
    public static final int KCAP_FORE_RGB = 0;           //コメント文字色
    public static final int KCAP_BACK_RGB = 3;           //コメント背景色
    public static final int KCAP_FONT = 0;               //コメントフォント
    public static final int BALLOONLIST_MAX = 0x6C;
    public static final int KBALLOON_SIZE = 4;
    public static final int SAFETY_FRMREC_X = 0;
    /**
     * A SAFETY_FRMREC record is SAFETY_FRMREC_SIZE = 5 bytes: two-byte X and Y at 0 and 2, and one
     * byte at SAFETY_FRMREC_PIPOT 4.
     */
    public static final int SAFETY_FRMREC_Y = 2;
    public static final int SAFETY_FRMREC_PIPOT = 4;
    public static final int SAFETY_FRMREC_SIZE = 5;
    
    //INSIDE関連
    public static final int INSIDEFLG_SIZE = 0x6C;
    
    //連続スクロール
    public static final int SEQSCRL_FONT = 0;
    public static final int SEQSCRL_SPD = 40;
    public static final int SEQSCRL_SHIFT_H = 220;
    /**
     * Unlike the ERRSTR_TBL messages, this string and BRWSCHK_BODY break their lines with a real
     * carriage return and line feed, the CR_STR form.
     */
    public static final String SEQSCRL_ENDSTR = "FreeScrollMode\r\n已经被解除";
    public static final String SEQSCRL_EXITSTR = "(#)key…解除";
    /**
     * Each of the four rows is a {dx, dy} unit step, one per direction.
     */
    public static final int SEQSCRLICON_OFF[][] =
    {
        {-1, 0},
        { 0, 1},
        { 1, 0},
        { 0,-1}
    };
    /**
     * Like SEQSCRLICON_OFF this table has four rows. The first entry of each row is a named
     * resource: RES_RS_FSCUR_R (26), _U (27), _L (25) and _D (24), in that order. Rows 0 and 2
     * also carry RES_RS_FSTURN_* and RES_RS_FSPAGE_* numbers, while rows 1 and 3 pad with 0.
     */
    public static final int SEQSCRLICON_ID[][] =
    {
        {26,29,28,23},
        {27, 0, 0, 0},
        {25,30,31,22},
        {24, 0, 0, 0}
    };
    
    public static final String BRWSCHK_BODY = "是否启动浏览器？\r\n（关闭电子书）";
    
    /**
     * TRS_RNDCNT256 and TRS_RNDCNT70 equal the lengths of TRS_RNDTBL256 (256 entries) and
     * TRS_RNDTBL70 (70 entries, 5 rows of 14); keep each count equal to its table's length.
     * TRS_RNDTBL256 is a short array because its entries reach 255, and a Java byte tops out at
     * 127.
     */
    public static final int TRS_RNDCNT256 = 256;
    public static final int TRS_RNDCNT70 = 70;
    /**
     * The matrix has 8 rows of 8 values, 64 in all. Every value lies between 0 and 63, inside the
     * byte range.
     */
    public static final byte TRS_8x8MATRIX[] =
    {
          0,36, 4,32,18,54,22,50,
          2,38, 6,34,16,52,20,48,
          9,45,13,41,27,63,31,59,
         11,47,15,43,25,61,29,57,
          1,37, 5,33,19,55,23,51,
          3,39, 7,35,17,53,21,49,
          8,44,12,40,26,62,30,58,
         10,46,14,42,24,60,28,56
    };
    
    //RandomTable70
    public static final byte TRS_RNDTBL70[] =
    {
       52,51,61,16, 9,25,21,27,45,54,42,11,63,49,
       26,36,44,67,50,40,20, 8,22,64,37,39, 5,34,
       33, 2, 0,18,66,13, 4,47,35,10,15, 7,53,46,
       43,23,30,62,32, 6,28,60, 1,38,41,68,17,56,
       59,57,12,14,29, 3,69,24,48,55,31,65,58,19
    };
    
    //RandomTable256
    public static final short TRS_RNDTBL256[] =
    {
        34,40,214,151,108,147,73,97,130,77,
        163,25,3,66,74,220,177,244,101,30,
        204,241,31,33,37,240,203,32,53,72,
        176,252,161,111,120,150,81,172,213,232,
        109,225,122,143,187,160,136,98,141,84,
        224,39,0,56,88,222,78,149,243,114,
        221,157,71,201,181,18,134,63,102,129,
        76,51,153,103,92,246,96,208,145,75,
        16,121,55,168,198,183,13,93,189,80,
        127,46,47,209,125,36,139,237,14,58,
        239,11,57,164,117,91,128,184,185,238,
        165,202,154,8,138,90,113,146,52,223,
        105,94,43,10,54,106,86,15,167,12,
        48,140,133,234,253,41,235,65,229,210,
        17,115,155,169,158,144,242,107,99,170,
        211,249,195,216,95,174,193,132,248,49,
        226,82,23,64,236,131,142,89,231,171,
        1,29,227,70,228,182,62,230,254,5,
        60,199,83,135,35,212,38,219,197,61,
        118,192,124,247,191,69,123,87,42,85,
        28,110,100,200,206,207,186,104,162,245,
        233,45,148,6,24,196,68,79,166,190,
        215,50,255,175,218,27,7,205,126,9,
        217,21,116,119,26,19,152,137,59,44,
        173,188,179,4,156,159,178,2,67,194,
        112,251,180,250,22,20
    };
        
    /**
     * BITMASK[i] is 0x80 >> i, so BITMASK[0] is 0x80 and BITMASK[5] is 0x04. (b & BITMASK[i]) != 0
     * tests bit i of a byte, counted from the most significant end.
     */
    public static final int BITMASK[] =
    {
        0x80,0x40,0x20,0x10,0x08,0x04,0x02,0x1
    };
    
    public static final int TRANSFLG_LOOP = 0xF;
    
    //RS20
    public static final int KSTEP20_SOUNDNO = 0x8;
    public static final int KSTEP20_SOUNDFLG = 0x9;
    public static final int KSTEP20_EVTNO = 0xA;
    public static final int KSTEP20_EVTPARAM = 0xB;
    public static final int KSTEP20_SIZE = 0xC;
    public static final int KKOMA20_TRANSNO = 0x7;
    public static final int KKOMA20_TRANSTIME = 0x8;
    public static final int KKOMA20_SIZE = 0xA;
    /**
     * KKOMA21_SNDCNT at 9 falls inside the RS20 frame record, between KKOMA20_TRANSTIME (8) and
     * KKOMA20_SIZE (0xA).
     */
    public static final int KKOMA21_SNDCNT = 0x9;
    /**
     * The section table offset moves back as 4-byte table offsets are inserted ahead of it.
     * KPROG_SECTBL is 2 in the base layout and 6 in RS20 after KPROG20_URLTBL. It becomes 0xE in
     * RS33 after KPROG33_CAPTBL and KPROG33_HOTRECTTBL, and 0x16 in RS40 after KPROG40_SAFETYTBL
     * and KPROG40_TRANSINFOTBL.
     */
    public static final int KPROG20_URLTBL = 0x2;
    public static final int KPROG20_SECTBL = 0x6;
    
    //RS33
    public static final int KSTEP33_HOTRECT = 0xC;
    public static final int KSTEP33_CAPTION = 0xD;
    public static final int KSTEP33_SIZE = 0xE;
    public static final int KPROG33_CAPTBL = 0x6;
    public static final int KPROG33_HOTRECTTBL = 0xA;
    public static final int KPROG33_SECTBL = 0xE;
    
    //RS40
    //コマ分解系
    public static final int KSTEP40_WAITTIME = 0xE;
    public static final int KSTEP40_EVENTPARAM_HI = 0xF;
    public static final int KKOMA40_TRANSFLG = 0xA;
    public static final int KKOMA40_SAFETYFRM = 0xB;
    public static final int KKOMA40_SIZE = 0xD;
    public static final int KPROG40_SAFETYTBL = 0xE;
    public static final int KPROG40_TRANSINFOTBL = 0x12;
    public static final int KPROG40_SECTBL = 0x16;
    //EventBlock参照オフセット
    public static final int EVTBLK_RS33_SIZE = 0xB;
    //イベントフレーム
    public static final int EVTFRM_RS40_SCRLTIME = 0x8;
    public static final int EVTFRM_RS40_WAITTIME = 0x9;
    public static final int EVTFRM_RS40_FLG = 0xA;
    //セイフティーヘッダ
    public static final int STORYINFO_CLIPFRAME_W = 8;
    /**
     * STORYINFO_CLIPFRAME_W/H and STORYINFO_SAFETYFRAME_W/H are two-byte fields at 8, 10, 12 and
     * 14.
     */
    public static final int STORYINFO_CLIPFRAME_H = 10;
    public static final int STORYINFO_SAFETYFRAME_W = 12;
    public static final int STORYINFO_SAFETYFRAME_H = 14;
                
    //イベント番号
    public static final int EVENT_VIB05 = 1;
    public static final int EVENT_VIB10 = 2;
    public static final int EVENT_VIB01 = 3;
    public static final int EVENT_VIB03 = 4;
    public static final int EVENT_SOUND = 5;
    public static final int EVENT_URLJUMP = 7;
    public static final int EVENT_VIBVAL = 8;
    public static final int EVENT_BACKLIGHT = 9;
    public static final int EVENT_SCRVIB = 10;
    public static final int EVENT_VIBVIB = 11;
    public static final int EVENT_MOVE = 12;
    public static final int EVENT_SOUNDEFFECT = 13;
            
    /**
     * KSTEP40_SIZE 0x10 is KSTEP40_EVENTPARAM_HI (0xF) plus its one byte, closing the RS40 step
     * record.
     */
    public static final int KSTEP40_SIZE = 0x10; 
    
    //拡張MJ処理分解系
    public static final int EVENTHEAD_MATOFF = 0;
    public static final int EVENTHEAD_FRAMEOFF = 8;
    public static final int EVENTHEAD_CLICKOFF = 12;
    public static final int EVENTHEAD_INSIDEOFF = 16;
    public static final int EVENTHEAD_SAFETYOFF = 20;
    
    public static final int EVTBLK_RS40_SIZE = 12;
    
    public static final int EVTFRM40_SIZE = 11;
    
    public static final String ERROR_TITLE = "错误";
    
    public static final int SCALETRANS_FLG = 0;
    /**
     * The B set sits nine places after its A counterpart: SCALETRANS_TIME_A 1 against TIME_B 10,
     * and RECT_A 2 against RECT_B 11. SCALETRANS_FLG holds slot 0.
     */
    public static final int SCALETRANS_TIME_A = 1;
    public static final int SCALETRANS_RECT_A = 2;
    public static final int SCALETRANS_TIME_B = 10;
    public static final int SCALETRANS_RECT_B = 11;
}
