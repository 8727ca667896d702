/*
 * Two groups of code share this class. Static helpers scan HTML or script text with plain indexOf
 * searches: they pull out quoted values, security-check fields and form actions, detect an error
 * div, and strip simple tags and entities. Instance methods send drawing and measuring to
 * whichever font object is held in target. That object is either a BitmapFont, which is tested
 * first through a flag cached by setTarget, or an lcdui Font. The width and height methods cast to
 * Font whenever the flag is false, so any other kind of target makes them throw
 * ClassCastException, while the drawing methods simply do nothing.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextMeasurer {
	
	private boolean usesCustomFont;
	private Object target;    

	public TextMeasurer() {
	}
	
	public static String getJsVar(String name, String js){

        try {
                int start=-1,end=-1;
                // Only the first occurrence of name is used, and the value is the next
                // single-quoted text after it. For example, name "token" in "var token = 'abc';"
                // returns "abc".
                if((start=js.indexOf(name,0))!=-1)
                        start = js.indexOf("\'",start+name.length());
                
                if(start!=-1)
                        end = js.indexOf("\'",start+1);
                
                if(start!=-1&&end!=-1)
                        return js.substring(start+1,end);
                return null;
        } catch(Exception e){
        	Log.error("getJSVar", e);
                return null;
        }
	}
	
	private static
    String[] splitPair(String toSplit){
      String[] ret = null;
      try {
            if(toSplit!=null) {
                  // The string is split at the first colon, so "a:b:c" gives "a" and "b:c". With
                  // no colon, indexOf returns -1, substring throws, and the method returns null.
                  ret = new String[2];
                  ret[0] = toSplit.substring(0,toSplit.indexOf(":"));
                  ret[1] = toSplit.substring(toSplit.indexOf(":")+1);
            }
      } catch(Exception e){
            ret = null;
      }
      return ret;
    }

    /*
     * Parses the security_check block of an html document so that fields written as fieldname:'value' go into a hashtable hash(fieldname)=value
     */
    public static 
    Hashtable getSecurityCheckParams (
                  String html   
          ){
          
                 try {
                      Hashtable securityCheck=new Hashtable();
                      // The data starts after the first comma that follows "security_check" and
                      // ends before the first '}' after that marker. If that comma lies beyond the
                      // brace, substring throws and the method returns null.
                      int start=html.indexOf("security_check"),
                          end=html.indexOf("}",start);
                      String data=null;
                      int cstart;
                      if(start!=-1&&end!=-1&&(cstart=html.indexOf(",",start))!=-1){
                                         data=html.substring(cstart+1,end);
                      }

                      if(data==null)
                          return null;
                      
                      String separator =",";
                      int holder=0;
                      String pair[] = null;
                      // The data is cut at every comma. Each key is trimmed, and each value has
                      // its single quotes turned into spaces and is then trimmed, so " a:'1',
                      // b:'2'" maps a to 1 and b to 2. A piece with no colon is skipped, a value
                      // that contains a comma is cut short, and a repeated key keeps its last
                      // value.
                      for( int i=data.indexOf(separator,0);
                           i!=-1;
                           i=data.indexOf(separator,holder)
                           ){
                                              //save data
                                              if((pair=splitPair(data.substring(holder,i)))!=null)
                                                      securityCheck.put(pair[0].trim(), pair[1].replace('\'',' ').trim());
                                              holder=i+separator.length();
                      }
                      //the last field has no separator after it
                      if((pair=splitPair(data.substring(holder)))!=null)
                              securityCheck.put(pair[0].trim(), pair[1].replace('\'',' ').trim());
                      
                      return securityCheck;
                      
                  } catch (Exception e) {
                          Log.error("getSecurityCheckParams",e);
                          return null;
                  }
          }

	private static String replaceTag(String s,String tag,String replaceby) {
                                 String ret=s;
                                 try {
                           int last = 0;
                           int first = last;
                           // Each pass replaces everything from the first match of tag through the
                           // next '>' with replaceby, then searches again from the start of the
                           // string.
                           for(last = 0;;){
                                           first=ret.indexOf(tag,last);
                                           last=ret.indexOf(">",first);
                                           // The loop ends once the tag or a '>' after it can no
                                           // longer be found. Any exception returns the input
                                           // unchanged.
                                           if(first==-1||last==-1) break;
                                           String startStr = (first==0)?"":ret.substring(0,first),
                                                           lastStr = (last+1>=ret.length())?"":ret.substring(last+1,ret.length());
                                           ret=startStr+replaceby+lastStr;
                                           last=first=0; 
                                   }
                         } catch(Exception e){
                                 ret = s;
                         }
            return ret;
    }
	public static String stripHtml (
    		String s) { 
                           if(s==null||s.length()==0)
                     return s;
            String ret = s;
            // Each list is paired by position with its replacement array. Tags are handled before
            // entities, and "&quot;" is handled before "&amp;", so "&amp;quot;" comes out as
            // "&quot;" rather than a double quote.
            String list[] = { //replace the following tags
                     "</b>","<b>","<br>", "<br />", "<p>","</p>", "<strong>","</strong>"    
            };
            String replace[] ={ "","","\n", "\n", "\n", "", "", ""};
            String list2[] = { // replace xml codes
                           "&quot;", "&amp;", "&#39;","&lt;","&gt;","&#33;"
            };
            String replace2[] = {"\"", "&", "\'","<",">","!"};
    
            try {       
             for(int i = 0; i < list.length; i++){
                    ret = replaceTag(ret,list[i], replace[i]); 
        } 
            // replace with characters as in list2 and replace2 
            for(int i=0; i < list2.length; i++){
    final String pattern  = list2[i];
    final String replacement = replace2[i];
               final String regex = ret;
              final   StringBuffer buf = new StringBuffer();
               int first = 0;
                int last = 0;
                // Each entity is replaced as a literal, covering all non-overlapping matches from
                // left to right.
                while((first=regex.indexOf(pattern,last))!=-1){
                    buf.append(regex.substring(last,first)).append(replacement);
                    last=first+pattern.length();
              }
                //now finish up the last bit of the string
                  buf.append(regex.substring(last,regex.length()));
                  ret =buf.toString();
  
        }       
                            
                   } catch (Exception e){
                           // A failure at any step returns the original string, not a partly
                           // stripped one.
                           ret = s;
                   }
           return ret;
	}  
	public static boolean hasErrorDiv(String document){
	        try {
	                int s = 0,e=0;
	                if(document==null)
	                  return false;
	                // The result is true only when an error div opening, either in the exact
	                // double-quoted form or with the single-quoted id, is followed somewhere later
	                // by "</div>". A null document gives false.
	                if((s=document.indexOf("<div id=\"error\">"))!=-1&&(e=document.indexOf("</div>",s))!=-1){//find an error
	                        return true;
	                } else if ((s=document.indexOf("<div id='error'"))!=-1&&(e=document.indexOf("</div>",s))!=-1){//find an error
	                    return true;
	                }
	                else return false;              
	                
	        } catch (Exception e){
	                return false;
	        }
	}
	public static String extractFormAction(String document){
        String out = null;
		// Only the first "<form" is examined, and document must not be null, because nothing in
		// this method catches exceptions.
		int doctypeIndex = document.indexOf("<form");
		int xmlTagEnd =-1;
		if(doctypeIndex!=-1&&(xmlTagEnd=document.indexOf(">",doctypeIndex))!=-1){
			int actionIndex = document.indexOf("action",doctypeIndex); 	
			// The attribute counts only if "action" appears before the first '>' after "<form".
			if(actionIndex!=-1&&actionIndex<xmlTagEnd){
				String actionStr =  (document.substring(actionIndex,xmlTagEnd));
				Log.info("actionStr: "+actionStr);
				// The URL is the text between the first two double quotes after "action". A
				// single-quoted or unquoted action therefore leaves out as null.
				int actionStart = actionStr.indexOf("\"");
				int actionEnd = actionStr.indexOf("\"",actionStart+"\"".length());
				
				if(actionStart!=-1&&actionEnd!=-1){
					// Entities in the URL are decoded, so "a?x=1&amp;y=2" becomes "a?x=1&y=2".
					String actionUrl = stripHtml(actionStr.substring(actionStart+1,actionEnd));
					out=actionUrl;
					Log.info("actionUrl: "+out );
				}			

			}
		} 
		return out; 
	}

	public TextMeasurer(Object target) {
		setTarget(target);

	}

	public void setTarget(Object target) {
		this.target = target;
		// The type test is made once here, and every drawing and measuring method branches on this
		// cached flag.
		this.usesCustomFont = target instanceof BitmapFont;
	}

	public void drawChar(Graphics g, char ch, int x, int y, int anchor) {
		if (usesCustomFont) {
			((BitmapFont) target).drawChar(g, ch, x, y);
		} else

		if (target instanceof Font) {
			g.setFont((Font) target);
			g.drawChar(ch, x, y, anchor);
		}
	}

	public int drawString(Graphics g, String string, int x, int y, int anchor) {
                // The anchor argument is not passed on, so the whole string is always drawn with
                // TOP|LEFT. The return value is the drawn width.
                return drawSubstring(g,string,0,string.length(),x,y,Graphics.TOP|Graphics.LEFT);
		
	}

	public int drawSubstring(Graphics g, String string, int offset, int len, int x, int y, int anchor) {

		// The return value is the width of the drawn text. A target that is neither a BitmapFont
		// nor a Font draws nothing and returns 0.
		if (usesCustomFont) {
			return ((BitmapFont) target).drawString(g, string,offset, len, x, y, anchor);
		}

		if (target instanceof Font) {
			g.setFont((Font) target);
			g.drawSubstring(string, offset,len, x, y, anchor);
			return ((Font) target).substringWidth(string,offset, len);
		}

		return 0;
	}

	public int charWidth2(char ch) {

		if (usesCustomFont) {
			return ((BitmapFont) target).getCharWidth(ch);
		}

		return ((Font) target).charWidth(ch);
	}

	public int charsWidth2(char[] ch, int offset, int length) {
		if (usesCustomFont) {

			BitmapFont zfont = (BitmapFont) target;

			int ret = 0;		
			// For a BitmapFont the width is the sum of the widths of the individual characters
			// from offset through offset+length-1.
			for (int i = 0; i < length; i++)
				ret += zfont.getCharWidth(ch[offset + i]);

			return ret;
		}
		// anything that isn't sprite font, uses the regular style charsWidth.
		return ((Font) target).charsWidth(ch, offset, length);
	}

	public int stringWidth(String string) {
		return substringWidth2(string,0,string.length());
	}

	public int substringWidth2(String string,int offset,int length) {

		if (usesCustomFont) {
			return ((BitmapFont) target).getStringWidth(string,offset, length);
		}

		return ((Font) target).substringWidth(string,offset,length);
	}

	public int getHeight2() {

		if (usesCustomFont) {
			return ((BitmapFont) target).getHeight2();
		}

		return ((Font) target).getHeight();
	}
	


	
	
		
	

}
