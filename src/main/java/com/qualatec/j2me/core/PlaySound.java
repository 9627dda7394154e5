package com.qualatec.j2me.core;

import android.media.MediaPlayer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PlaySound implements MediaPlayer.OnCompletionListener {
  private int m_nSoundVolume;
  private int m_nPlayloop;
  private MediaPlayer m_player = null;
  private boolean m_fCycleplay = false;
  private String myTempFilePath = null;
  private ByteArrayInputStream soundStream;
  private byte[] soundBytes = null;

  /**
   * Does nothing while a player exists, so a new sound needs closeSound or stopSound first.
   */
  public void setSoundPath(String soundFile) {
    if (m_player == null) {
      byte[] bt = null;
      try {
        if (soundFile.startsWith("file://")) {
          bt = Api.readFile(soundFile.replace("file://", ""));
        } else {
          bt = Api.readResource(soundFile, null);
        }
      } catch (Exception ex) {
        System.out.print(ex.toString());
      }
      if (bt == null) {
        // A sound that cannot be read leaves no player, as a failed load below does.
        Api.error("Init sound:" + soundFile + " cannot be read");
        return;
      }
      soundStream = new ByteArrayInputStream(bt);
      String typeName = null;
      // The chosen string is used only as the temporary file's suffix.
      switch (getMusicType(soundFile)) {
        case 0:
          typeName = ".amr";
          break;
        case 11:
          typeName = ".x-wav";
          break;
        case 12:
          typeName = ".basic";
          break;
        case 13:
          typeName = ".mpeg";
          break;
        case 14:
          typeName = ".midi";
          break;
        case 15:
          typeName = ".x-tone-seq";
          break;
        case 16:
          typeName = ".mpeg";
          break;
        default:
          typeName = "audio/x-wav";
          break;
      }
      try {
        // MediaPlayer is given a file path here, so the in-memory bytes are written out first.
        File myTempFile = File.createTempFile("bgMusic", typeName);
        myTempFilePath = myTempFile.getAbsolutePath();
        FileOutputStream fos = new FileOutputStream(myTempFile);
        // available() on a ByteArrayInputStream is the unread byte count, so one read takes the
        // whole sound.
        soundBytes = new byte[soundStream.available()];
        soundStream.read(soundBytes);
        fos.write(soundBytes, 0, soundBytes.length);
        fos.close();
        m_player = new MediaPlayer();
        m_player.setOnCompletionListener(this);
        m_player.reset();
        m_player.setDataSource(myTempFilePath);// 指定音频文件的路径
        m_player.prepare();// 让MediaPlayer进入到准备状态
      } catch (Exception e) {
        // Releases a player created before the failure; if the failure came earlier, m_player is
        // still null and closeSound does nothing.
        closeSound();
        Api.error("Init sound:" + e.getMessage());
      }
    }
  }

  // 根据文件扩展名判断音频类型
  private byte getMusicType(String strSrc) {
    // Null and unrecognised extensions fall back to 11, the WAV type; for example, "x.ogg" gives
    // 11.
    byte musicType = 11;
    if (strSrc == null) {
      return musicType;
    }
    String lsrc = strSrc.toLowerCase();
    if (lsrc.endsWith(".wav")) {
      musicType = 11;
    } else if (lsrc.endsWith(".mp3")) {
      musicType = 13;
    } else if (lsrc.endsWith(".mpg")) {
      musicType = 16;
    } else if (lsrc.endsWith(".midi") || lsrc.endsWith(".mid")) {
      musicType = 14;
    } else if (lsrc.endsWith(".amr")) {
      musicType = 0;
    } else if (lsrc.endsWith(".au")) {
      musicType = 12;
    }
    return musicType;
  }

  /*
   * Volume setting call back event
   */
  public void setSoundVolume(int bSoundVolume) {
    // Only an existing player is updated; the value is kept but not reapplied when a player is
    // created later.
    m_nSoundVolume = bSoundVolume;
    if (m_player != null) {
      m_player.setVolume(m_nSoundVolume, m_nSoundVolume);
    }
  }

  /*
   * Setting loop playing count call back event
   */
  public void setLoopCn(int nLoopcn) {
    // Without a player the count is not stored at all.
    if (m_player != null) {
      m_nPlayloop = nLoopcn;
      // Looping stays off so that each completion reaches onCompletion, which counts the plays.
      m_player.setLooping(false);
    }
  }

  /*
   * Setting circulate playing call back event
   */
  public void setCyclePlay(boolean fCycleplay) {
    this.m_fCycleplay = fCycleplay;
  }

  /*
   * Starting play sound call back event Removing pause playing sound call back event, from begin
   */
  public void startSound() {
    if (m_player != null) {
      try {
        m_player.start();
      } catch (Exception e) {
        closeSound();
        Api.error("startSound:" + e.getMessage());
      }
    }
  }

  /*
   * Pausing play sound call back event
   */
  public void pauseSound() {
    if (m_player != null) {
      try {
        m_player.pause();
      } catch (Exception e) {
        closeSound();
        Api.error("pauseSound:" + e.getMessage());
      }
    }
  }

  /*
   * Stopping play sound call back event
   */
  public void stopSound() {
    // Every branch ends in closeSound, so after stopping, the sound must be loaded again before it
    // can play.
    if (m_player != null) {
      if (m_player.isPlaying()) {
        try {
          m_player.stop();
          closeSound();
        } catch (Exception e) {
          closeSound();
          Api.error("stopSound:" + e.getMessage());
        }
      } else {
        closeSound();
      }
    } else {
      closeSound();
    }
  }

  /*
   * Closing play sound,
   */
  public void closeSound() {
    // If one step throws, the later steps are skipped, but the fields are still cleared so the
    // object can load again.
    if (m_player != null) {
      try {
        m_player.stop();
        m_player.release();
        soundStream.close();
        deleteTmpFile();
      } catch (Exception e) {
        Api.error("closeSound:" + e.getMessage());
      }
      soundStream = null;
      m_player = null;
    }
  }

  private void deleteTmpFile() {
    if (myTempFilePath != null) {
      File delFile = new File(myTempFilePath);
      if (delFile.exists()) {
        delFile.delete();
      }
      myTempFilePath = null;
    }
  }

  public void onCompletion(MediaPlayer arg0) {
    // Cycle play overrides the loop count entirely.
    if (m_fCycleplay) {
      startSound();
    } else {
      // 255 means play without end, because it is never decremented. With a count of 2, the first
      // completion leaves 1 and restarts, and the second leaves 0 and closes.
      if (m_nPlayloop != 255) {
        m_nPlayloop--;
      }
      if (m_nPlayloop <= 0) {
        closeSound();
      } else {
        startSound();
      }
    }
  }
}
