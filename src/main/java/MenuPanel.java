/*
 * Lays out and draws a block of text inside a rectangle, using the small system font. init loads
 * the text, works out the line height, caps the line count to what fits, and calls layoutLines,
 * which splits the text into a table of [color, start, end] entries. paint then draws in one of
 * three modes. Mode 1 shows a scrollable window of whole lines. Mode 2 types the text out, one
 * character for each scrollDown call. Mode 0 only sets the clip.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuPanel {
  private int x,y;
  private int width,height;
  private int maxLines;
  private int cjkCharWidth,lineHeight;
  private boolean locked;
  Font font;
  private String text;
  /**
   * One row per laid-out line: [0] is the color code at the line's start, [1] is the index of its
   * first character in text, and [2] is the index just past its last character.
   */
  private int[][] lineTable;
  private int topLine;
  private int visibleLines;
  /**
   * Index into text up to which mode 2 has typed; only characters before it are drawn.
   */
  private int cursor;
  private int mode;
  private int color;
  private boolean active;

  /**
   * Text must be non-null when this runs, because layoutLines reads it. It comes either from resID
   * 0 or 1, or from an earlier setText call with resID -1. The color field should be set before
   * this call, since it becomes the first line's color.
   */
  void init(int resID,int _x,int _y,int _width,int _height,int _maxLines,
    int nextLine,boolean _keyLock,int _mode) {
    font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    if (resID!=-1) {
      loadContent(resID);
    }
    cjkCharWidth=font.stringWidth("\u597d");
    x=_x; y=_y;
    width=_width;
    height=_height;
    maxLines=_maxLines;
    locked=_keyLock;
    topLine=0;
    // Starting at 1 means mode 2 already shows the first character.
    cursor=1;
    active=true;
    mode=_mode;
    // Example: nextLine 2 with a 13-pixel font gives lineHeight 15. A height of 100 then fits
    // 100/15 = 6 lines, so a requested maxLines of 8 is cut to 6.
    lineHeight=nextLine+font.getHeight();
    if (height/lineHeight<maxLines) {
      maxLines=height/lineHeight;
    }
    layoutLines();
    // Mode 1 shows min(maxLines, line count) whole lines at once. Other modes keep visibleLines at
    // its current value, which is 0 on a new panel, and grow it as they scroll.
    if (mode==1) {
      if (maxLines<lineTable.length) {
        visibleLines=maxLines;
      } else {
        visibleLines=lineTable.length;
      }
    }
  }

  void setLocked(boolean state) {locked=state;}
  
  void setActive(boolean state) {active=state;}
  
  void setColor(int _color) {color=_color;}

  int getLineHeight() {return lineHeight;}
  
  /**
   * Only IDs 0 and 1 have built-in text, with \nA marking line breaks; any other ID leaves text
   * null.
   */
  private void loadContent(int resID) {
    text=null;
    switch (resID) {
      case 0:
        text="\u793a\u4f8b\u5de5\u4f5c\u5ba4\u8363\u8a89\u51fa\u54c1\nA\u5ba2\u670d\u7535\u8bdd:\nA000-00000000\nA\u5ba2\u670d\u90ae\u7bb1:\nAsupport@studio.example";
        break;
      case 1:
        text="[\u6e38\u620f\u540d\u79f0]\nA\u81f4\u547d\u7a81\u88ad\nA[\u6e38\u620f\u4ecb\u7ecd]\nA\u6cbc\u6cfd\u5f25\u8865\u7684\u4e1b\u6797\uff0c\u4e25\u5bc6\u7684\u654c\u4eba\u5de5\u4e8b\u3002\u5371\u673a\u56db\u4f0f\uff0c\u6562\u6b7b\u961f\u7684\u4efb\u52a1\u4e0d\u5bb9\u6709\u8bef\uff0c\u65f6\u95f4\u5728\u4e0d\u65ad\u6d41\u5931\u3002\u4efb\u52a1\u7684\u6838\u5fc3\u4e00\u6b65\u6b65\u63a5\u8fd1\uff0c\u5371\u673a\uff0c\u538b\u8feb\u611f\u8ba9\u4eba\u65e0\u6cd5\u627f\u53d7\u3002\nA[\u64cd\u4f5c\u8bf4\u660e]\nA1.\u624b\u96f7:1\u952e\nA2.\u8df3\u8dc3:2\u952e\nA\u5212\u6b65:8\u952e\nA\u79fb\u52a8:4/6\u952e\nA\u6362\u67aa:0\u952e";
        break;
      default:
        break;
    }
  }

  void setText(String str) {
    text=null;
    text=str;
  }
  
  int getLineCount() {
    if (lineTable!=null) {return lineTable.length;} else {return 0;}
  }

  /**
   * Reads from a resource file named after resID. Entry index is a 4-byte record holding two
   * little-endian 16-bit values, offset and size. The offset is counted from just after that
   * record: for index 2 the record is bytes 8 to 11, so offset 10 puts the data at byte 22. The
   * size bytes found there must be in readUTF format, with their own 2-byte length prefix. Any
   * error is printed and text stays null.
   */
  void loadTextFromResource(int resID,int index) {
    text=null;
  try {
      InputStream in=getClass().getResourceAsStream(
        "/"+String.valueOf(resID)+".GSS");
      System.gc();
      in.skip(index*4);
      int offset=(in.read()&0xff)
        +((in.read()&0xff)<<8);
      int size=(in.read()&0xff)
        +((in.read()&0xff)<<8);
      in.skip(offset);
      byte[] s=new byte[size];
      new DataInputStream(in).readFully(s);
      in.close(); in=null;
      DataInputStream dataIn=new DataInputStream(new ByteArrayInputStream(s));
      s=null;
      text=dataIn.readUTF();
      dataIn.close(); dataIn=null;
      System.gc();
    } catch (Exception e) {e.printStackTrace();}
  
  }

  /**
   * Maps color codes 0, 1 and 2 to white, light blue and black; any other code leaves the current
   * color unchanged.
   */
  private void setTextColor(Graphics g,int color) {
    switch (color) {
      case 0:
        g.setColor(255,255,255);
        break;
      case 1:
        g.setColor(106,169,212);
        break;
      case 2:
        g.setColor(0,0,0);
        break;
      default:
        break;
    }
  }

  /**
   * Draws one lineTable row at (x0, y0) a character at a time, adding each character's width to
   * x0. A \nB plus a digit at the current position switches the color and skips those three
   * characters. Otherwise the inner loop draws up to the next such marker or to the line's end.
   */
  private void drawLine(Graphics g,int index,int x0,int y0) {
    font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    g.setFont(font);
    setTextColor(g,lineTable[index][0]);
    for (int textPos=lineTable[index][1];textPos<lineTable[index][2];) {
      int newtextPos=text.indexOf("\nB",textPos);
      if (newtextPos==textPos) {
        setTextColor(g,
          Integer.parseInt(text.substring(textPos+2,textPos+3)));
        textPos+=3;
        continue;
      }
      while ((newtextPos!=-1&&textPos<newtextPos&&textPos<lineTable[index][2])
        ||(newtextPos==-1&&textPos<lineTable[index][2])) {
        g.drawSubstring(text,textPos,1,x0,y0,Graphics.TOP|Graphics.LEFT);
        x0+=font.stringWidth(text.substring(textPos,textPos+1));
        textPos++;
      }
    }
  }

  /**
   * Mode 2 view: draws visibleLines whole lines from topLine, then the line after them only
   * partly. So visibleLines+1 rows appear, and lineTable must have an entry at
   * topLine+visibleLines.
   */
  private void drawPage(Graphics g) {
    font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    g.setFont(font);
    int index=topLine;
    int y0=y,x0=x;
    for (int i=0;i<visibleLines;i++) {
      drawLine(g,index+i,x0,y0);
      x0=x;
      y0+=lineHeight;
    }
    // the last line is drawn only up to the typing cursor
    index+=visibleLines;
    setTextColor(g,lineTable[index][0]);
    for (int textPos=lineTable[index][1];
      (textPos<lineTable[index][2])&&(textPos<cursor);) {
      int newtextPos=text.indexOf("\nB",textPos);
      if (newtextPos==textPos) {
        setTextColor(g,
          Integer.parseInt(text.substring(textPos+2,textPos+3)));
        textPos+=3;
        continue;
      }
      while ((newtextPos!=-1&&textPos<newtextPos&&textPos<cursor&&textPos<lineTable[index][2])
        ||(newtextPos==-1&&textPos<lineTable[index][2]&&textPos<cursor)) {
        g.drawSubstring(text,textPos,1,x0,y0,Graphics.TOP|Graphics.LEFT);
        x0+=font.stringWidth(text.substring(textPos,textPos+1));
        textPos++;
      }
    }
  }

  /**
   * Only mode 1 moves, one line up and never below 0; the result is always false.
   */
  boolean scrollUp() {
    switch (mode) {
      case 1:
        if (topLine>0) {
          topLine--;
        }
        break;
      default:
        break;
    }
    return false;
  }

  /**
   * Returns false only in mode 2, once cursor has reached the end of the last line; every other
   * path returns true, even when nothing moved.
   */
  boolean scrollDown() {
    switch (mode) {
      case 0:
        if (topLine+visibleLines+1<lineTable.length) {
          topLine++;
          if (visibleLines+1<maxLines) {
            visibleLines++;
          } else {
            topLine++;
          }
        }
        break;
      // Mode 1 stops when the window's last line is the table's last line: with 10 lines and 6
      // visible, topLine goes no further than 4.
      case 1:
        if (topLine+visibleLines<lineTable.length) {
          topLine++;
        }
        break;
      // Mode 2 moves the typing cursor forward one character. When the cursor passes the end of
      // the partial line and another line exists, that line becomes the partial one. visibleLines
      // grows while the whole lines plus the partial line stay under maxLines; after that, topLine
      // scrolls instead.
      case 2:
        int temp=text.indexOf("\nB",cursor);
        if (temp!=cursor) {
          if (cursor<lineTable[topLine+visibleLines][2]) {
            cursor++;
          } else {
            if (topLine+visibleLines+1<lineTable.length) {
              cursor++;
              if (visibleLines+1<maxLines) {
                visibleLines++;
              } else {
                topLine++;
              }
            } else {
              return false;
            }
          }
        } else {
          // At a color marker the cursor jumps its three characters and then one more, so the
          // marker never takes a step of its own.
          cursor+=3;
          if (cursor<lineTable[topLine+visibleLines][2]) {
            cursor++;
          } else {
            if (topLine+visibleLines+1<lineTable.length) {
              cursor++;
              if (visibleLines+1<maxLines) {
                visibleLines++;
              } else {
                topLine++;
              }
            }
          }
        }
        break;
      default:
        break;
    }
    return true;
  }

  /**
   * Whatever the mode, the clip ends reset to the full GameCanvas screen.
   */
  void paint(Graphics g) {
    switch (mode) {
      case 0:
        g.setClip(x,y,width,height);
        break;
      case 1:
        for (int i=0;i<visibleLines;i++) {
          drawLine(g,topLine+i,x,y+i*lineHeight);
        }
        break;
      case 2:
        drawPage(g);
        break;
      default:
        break;
    }
    g.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
  }

  // splits the text into lines: "\nA" forces a line break,
  // "\nB" followed by a digit switches the text color
  private void layoutLines() {
    // Holds at most 60 lines, so the text must lay out into no more than 60. At the end the result
    // is copied into a table of exactly the right size.
    int[][] temp=new int[60][3];
    int lineCount=0;
    int textPos=0;
    int textStartPos=0;
    // Tracks \nB switches so each new line records the color in force where it starts.
    int currentColor=color;
    boolean newLinePending=false;
    int fontWidth=0;
    temp[lineCount][0]=currentColor;
    while (textPos<text.length()) {
      if (newLinePending) {
        fontWidth=0;
        newLinePending=false;
        lineCount++;
        textStartPos=textPos;
        temp[lineCount][0]=currentColor;
        temp[lineCount][1]=textPos;
      }
      int newtextPos=text.indexOf("\nA",textPos);
      // A \nA at the very start of a line, while fontWidth is still 0, is skipped without making
      // an empty line. Otherwise it closes the current line at the marker, and the next line
      // starts after it.
      if (newtextPos==textPos) {
        if (fontWidth==0) {
          textPos+=2;
          textStartPos=textPos;
          temp[lineCount][1]=textPos;
        } else {
          temp[lineCount][2]=textPos;
          newLinePending=true;
          textPos+=2;
        }
        continue;
      }
      while ((newtextPos!=-1&&textStartPos<newtextPos)
        ||(newtextPos==-1&&textStartPos<text.length())) {
        // A newline that is not part of \nA is taken as a three-character marker; only \nB changes
        // the color.
        if (text.substring(textStartPos,textStartPos+1).equals("\n")) {
          if (text.substring(textStartPos,textStartPos+2).equals("\nB")) {
            currentColor=
              Integer.parseInt(text.substring(textStartPos+2,textStartPos+3));
          }
          textPos+=3;
          textStartPos+=3;
        } else {
          // Width adds up character by character, and the character that reaches width moves to
          // the next line. Example: with width 40 and 12-pixel characters the sums are 12, 24, 36,
          // 48, so each line holds three.
          fontWidth+=font.stringWidth(text.substring(textStartPos,textStartPos+1));
          if (fontWidth>=width) {
            newLinePending=true;
            temp[lineCount][2]=textStartPos;
            textPos=textStartPos;
            break;
          }
          textStartPos++;
          textPos++;
        }
      }
      // Closes the last line once the text is used up, since no marker or wrap will end it.
      if (textStartPos==text.length()) {
        temp[lineCount][2]=textStartPos;
        lineCount++;
      }
    }
    lineTable=new int[lineCount][3];
    for (int i=0;i<lineCount;i++) {
      for (int j=0;j<3;j++) {
        lineTable[i][j]=temp[i][j];
      }
    }
    temp=null;
  }
}
