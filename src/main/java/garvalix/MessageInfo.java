/*
 * Plain data holder for one message's text fields and two integers.
 */
package garvalix;

public class MessageInfo {

    public String tag;

    public String name;

    public String text;

    public int count;

    public int level;

    public String extra;
}
