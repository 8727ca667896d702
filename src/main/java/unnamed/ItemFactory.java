/*
 * Builds ready-made list controls for the screens: paging buttons, icon buttons, labelled rows,
 * link items, headers, captions, text inputs, action items and check boxes. Each static factory
 * makes the control as wide as M2CScreen's content bounds, fills its fields, then calls the item's
 * layout step (updateVisibility with refresh, rebuildLayout, or onAction) before returning it.
 * Several factories only forward to another under a second name. An instance made with the String
 * constructor is a small tokenizer that keeps a read position into its text, and splitWords is a
 * static splitter on a set of delimiter characters.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.vk.main.Strings;
import com.vk.main.M2CScreen;
import com.vk.main.DeviceConfig;

public class ItemFactory {
    /**
     * Tokenizer state used by nextToken; only the String constructor sets text, so tokenizing
     * needs an instance built that way.
     */
    private String text;
    private int position;

    public ItemFactory() {}

    /**
     * Paging button with state 2 and centred bold "Next Page" text; the last constructor argument
     * is 1 here and in the icon button, but 0 in the labelled rows.
     */
    public static CommentItem createNextButton(ActionListener listener) {
        CommentItem button = new CommentItem(0, 0, M2CScreen.getInstance().getContentBounds()[2], 0, 1);
        button.state = 2;
        button.titleText.text = Strings.translate("Next Page");
        button.normalTextColor = 2388184;
        button.bgColor = 15593460;
        button.titleText.align = 1;
        button.titleText.font = DeviceConfig.getInstance().getBoldFont();
        // Integer.MAX_VALUE as kind, the counterpart of the Integer.MIN_VALUE that
        // createPreviousButton stores.
        button.kind = 0x7FFFFFFF;
        button.listener = listener;
        button.updateVisibility();
        button.refresh();
        return button;
    }

    /**
     * Same as createNextButton except for the "Previous Page" text and a kind of
     * Integer.MIN_VALUE.
     */
    public static CommentItem createPreviousButton(ActionListener listener) {
        CommentItem button = new CommentItem(0, 0, M2CScreen.getInstance().getContentBounds()[2], 0, 1);
        button.state = 2;
        button.titleText.text = Strings.translate("Previous Page");
        button.normalTextColor = 2388184;
        button.bgColor = 15593460;
        button.titleText.align = 1;
        button.titleText.font = DeviceConfig.getInstance().getBoldFont();
        button.kind = 0x80000000;
        button.listener = listener;
        button.updateVisibility();
        button.refresh();
        return button;
    }

    /**
     * createNextItem and createNextPageItem forward to createNextButton; the three Prev/Previous
     * variants below forward to createPreviousButton.
     */
    public static CommentItem createNextItem(ActionListener listener) {
        return createNextButton(listener);
    }

    public static CommentItem createNextPageItem(ActionListener listener) {
        return createNextButton(listener);
    }

    public static CommentItem createPrevItem(ActionListener listener) {
        return createPreviousButton(listener);
    }

    public static CommentItem createPrevPageItem(ActionListener listener) {
        return createPreviousButton(listener);
    }

    public static CommentItem createPreviousPageItem(ActionListener listener) {
        return createPreviousButton(listener);
    }

    /**
     * Built like the paging buttons, but with state 0, a white background, the caller's icon and
     * text, and tag stored in kind.
     */
    public static CommentItem createImageButton(String text, Image image, int tag, ActionListener listener) {
        CommentItem button = new CommentItem(0, 0, M2CScreen.getInstance().getContentBounds()[2], 0, 1);
        button.state = 0;
        button.bgColor = 0xFFFFFF;
        button.kind = tag;
        button.listener = listener;
        button.icon = image;
        button.titleText.text = text;
        button.normalTextColor = 2840698;
        button.selectedTextColor = 2840698;
        button.titleText.maxLines = 0;
        button.titleText.font = DeviceConfig.getInstance().getBoldFont();
        button.updateVisibility();
        button.refresh();
        return button;
    }

    /**
     * Row with a bold title and a regular-font subtitle limited to one line; createLabeledValue
     * below differs only in setting the subtitle's maxLines to 0.
     */
    public static CommentItem createLabeledItem(String label, String subLabel, Image image, int tag, ActionListener listener) {
        CommentItem row = new CommentItem(0, 0, M2CScreen.getInstance().getContentBounds()[2], 0, 0);
        row.state = 0;
        row.bgColor = 0xFFFFFF;
        row.kind = tag;
        row.listener = listener;
        row.icon = image;
        row.titleText.text = label;
        row.normalTextColor = 2840698;
        row.selectedTextColor = 2840698;
        row.titleText.maxLines = 0;
        row.titleText.font = DeviceConfig.getInstance().getBoldFont();
        row.subtitleText.text = subLabel;
        row.subtitleText.maxLines = 1;
        row.normalSubtitleColor = 0;
        row.selectedSubtitleColor = 0;
        row.subtitleText.font = DeviceConfig.getInstance().getRegularFont();
        row.updateVisibility();
        row.refresh();
        return row;
    }

    public static CommentItem createLabeledValue(String label, String value, Image image, int tag, ActionListener listener) {
        CommentItem row = new CommentItem(0, 0, M2CScreen.getInstance().getContentBounds()[2], 0, 0);
        row.state = 0;
        row.bgColor = 0xFFFFFF;
        row.kind = tag;
        row.listener = listener;
        row.icon = image;
        row.titleText.text = label;
        row.normalTextColor = 2840698;
        row.selectedTextColor = 2840698;
        row.titleText.maxLines = 0;
        row.titleText.font = DeviceConfig.getInstance().getBoldFont();
        row.subtitleText.text = value;
        row.subtitleText.maxLines = 0;
        row.normalSubtitleColor = 0;
        row.selectedSubtitleColor = 0;
        row.subtitleText.font = DeviceConfig.getInstance().getRegularFont();
        row.updateVisibility();
        row.refresh();
        return row;
    }

    /**
     * The arguments map to fields as label to primaryPanel, url to details, caption to countText
     * and style to likeText; this item is laid out with rebuildLayout instead of updateVisibility.
     */
    public static PostItem createLinkItem(String label, String url, String caption, String style, int tag, ActionListener listener) {
        PostItem field = new PostItem(0, 0, M2CScreen.getInstance().getContentBounds()[2], 0);
        field.bgColor = 0xFFFFFF;
        field.kind = tag;
        field.listener = listener;
        field.primaryPanel.text = label;
        field.details.text = url;
        field.countText = caption;
        field.likeText = style;
        field.rebuildLayout();
        field.refresh();
        return field;
    }

    public static MessageItem createHeader(String text) {
        int[] bounds = M2CScreen.getInstance().getContentBounds();
        // Placed at the first two content-bound values and a third of the fourth as its height,
        // e.g. 240 gives a height of 80.
        MessageItem header = new MessageItem(bounds[0], bounds[1], bounds[2], bounds[3] / 3);
        header.bgColor = 15200761;
        header.textColor = 7829391;
        header.text = text;
        header.align = 1;
        header.maxLines = 0;
        // onAction is the only layout call made for a header.
        header.onAction();
        return header;
    }

    public static MessageItem createCaption(String text) {
        int[] bounds = M2CScreen.getInstance().getContentBounds();
        // A zero-height caption at the origin, measured by updateVisibility; unlike the header it
        // gets no background colour.
        MessageItem caption = new MessageItem(0, 0, bounds[2], 0);
        caption.text = text;
        caption.textColor = 2110304;
        caption.updateVisibility();
        caption.onAction();
        return caption;
    }

    public static TextInputItem createLink(int tag, String text, String label, int dialog, ItemHandler listener) {
        int[] bounds = M2CScreen.getInstance().getContentBounds();
        TextInputItem input = new TextInputItem(0, 0, bounds[2], 0);
        // The dialog argument goes to kind and tag to inputType; text is the field's content and
        // label becomes its title.
        input.kind = dialog;
        input.inputType = tag;
        input.listener = listener;
        input.title = label;
        input.text = text;
        input.updateVisibility();
        input.refresh();
        return input;
    }

    public static TextInputItem createSimpleLink(String label, String hint, int dialog, ItemHandler listener) {
        // Tag is fixed at 0; label becomes the field text and hint becomes its title.
        return createLink(0, label, hint, dialog, listener);
    }

    public static TextInputScreen createActionItem(String value, String label, int dialog, TextInputListener listener) {
        int[] bounds = M2CScreen.getInstance().getContentBounds();
        TextInputScreen item = new TextInputScreen(0, 0, bounds[2], 0);
        // kind is fixed at 0x12 here; label goes to text and value to value.
        item.kind = 0x12;
        item.listener = listener;
        item.text = label;
        item.value = value;
        item.updateVisibility();
        item.refresh();
        return item;
    }

    public static CheckableItem createCheckBox(String label, boolean checked, int dialog, ActionListener listener) {
        int[] bounds = M2CScreen.getInstance().getContentBounds();
        CheckableItem box = new CheckableItem(0, 0, bounds[2], 0);
        box.label.text = label;
        box.kind = dialog;
        // The initial state is applied before listener is assigned, so the listener is still unset
        // during this setChecked call.
        box.setChecked(checked);
        box.listener = listener;
        box.updateVisibility();
        box.refresh();
        return box;
    }

    public static CheckableItem createCheckItem(String label, boolean checked, int dialog, ActionListener listener) {
        return createCheckBox(label, checked, dialog, listener);
    }

    public ItemFactory(String text) {
        position = 0;
        if (text == null) {
            // A null string is rejected at once, so nextToken always has text to read.
            throw new IllegalStateException("I need a string to work with.");
        }
        this.text = text;
        position = 0;
    }

    // Tokens are always split on commas; the argument is not consulted
    public String nextToken(char delimiter) {
        // Copies characters up to the next comma and then skips the whole run of commas, so "a,,b"
        // yields "a", then "b", then null. A leading comma gives an empty token, which returns
        // null even though text remains.
        StringBuffer buffer = new StringBuffer();
        int length = text.length();
        while (position < length) {
            char ch = text.charAt(position);
            if (ch == ',') {
                position++;
                while (position < length && text.charAt(position) == ',') {
                    position++;
                }
                break;
            }
            buffer.append(ch);
            position++;
        }
        if (buffer.length() == 0) {
            return null;
        }
        return buffer.toString();
    }

    /**
     * Splits data into words at runs of delimiter characters. Each word after the first starts
     * with the character that ended the run, e.g. "a b c" with " " gives "a", "b", "c". An empty
     * string gives an empty Vector.
     */
    public static Vector splitWords(String data, String delimiterSet) {
        Vector words = new Vector();
        char[] delimiters = delimiterSet.toCharArray();
        StringBuffer current = new StringBuffer();
        boolean pendingDelimiter = false;
        char last = 0;

        // A leading delimiter puts one space in the buffer, so " a" yields a first word " " and
        // then "a".
        if (data.length() > 0 && containsChar(data.charAt(0), delimiters)) {
            current.append(' ');
        }

        for (int i = 0; i < data.length(); i++) {
            // Consumes the whole delimiter run; last ends on the first character after it, or on
            // the final delimiter when the run reaches the end of data.
            while (i < data.length() && containsChar(last = data.charAt(i), delimiters)) {
                i++;
                pendingDelimiter = true;
            }
            if (pendingDelimiter) {
                pendingDelimiter = false;
                if (current.length() > 0) {
                    words.addElement(current.toString());
                    current = new StringBuffer();
                    // Starts the next word with the character that ended the run; when the run
                    // ended the data, that character is a delimiter and the check below drops it.
                    current.append(last);
                }
            } else {
                current.append(last);
            }
        }

        // A buffer that starts with a delimiter holds only the character left after a trailing
        // run, so it is not added as a word.
        if (current.length() > 0 && !containsChar(current.charAt(0), delimiters)) {
            words.addElement(current.toString());
        }

        // Trailing delimiters add one space to the last word, so "a " yields "a "; the size check
        // keeps charAt off an empty string.
        if (words.size() > 0 && containsChar(data.charAt(data.length() - 1), delimiters)) {
            String tail = (String) words.lastElement();
            words.removeElementAt(words.size() - 1);
            words.addElement(new StringBuffer().append(tail).append(" ").toString());
        }

        return words;
    }

    /**
     * Linear scan of the delimiter array.
     */
    public static boolean containsChar(char ch, char[] list) {
        for (int i = 0; i < list.length; i++) {
            if (ch == list[i]) {
                return true;
            }
        }
        return false;
    }
}
