package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.vk.main.Localization;
import com.vk.main.MainScreen;
import com.vk.main.Platform;

public class WidgetFactory {
    private String text;
    private int position;

    public WidgetFactory() {}

    public static MediaRow createNextButton(AlertListener2 listener) {
        MediaRow button = new MediaRow(0, 0, MainScreen.getInstance().getContentBounds()[2], 0, 1);
        button.state = 2;
        button.titleLabel.text = Localization.translate("Next Page");
        button.textColor = 2388184;
        button.color = 15593460;
        button.titleLabel.align = 1;
        button.titleLabel.font = Platform.getInstance().getBoldFont();
        button.tag = 0x7FFFFFFF;
        button.listener = listener;
        button.updateVisibility();
        button.onAction();
        return button;
    }

    public static MediaRow createPreviousButton(AlertListener2 listener) {
        MediaRow button = new MediaRow(0, 0, MainScreen.getInstance().getContentBounds()[2], 0, 1);
        button.state = 2;
        button.titleLabel.text = Localization.translate("Previous Page");
        button.textColor = 2388184;
        button.color = 15593460;
        button.titleLabel.align = 1;
        button.titleLabel.font = Platform.getInstance().getBoldFont();
        button.tag = 0x80000000;
        button.listener = listener;
        button.updateVisibility();
        button.onAction();
        return button;
    }

    public static MediaRow createImageButton(String text, Image image, int tag, AlertListener2 listener) {
        MediaRow button = new MediaRow(0, 0, MainScreen.getInstance().getContentBounds()[2], 0, 1);
        button.state = 0;
        button.color = 0xFFFFFF;
        button.tag = tag;
        button.listener = listener;
        button.icon = image;
        button.titleLabel.text = text;
        button.textColor = 2840698;
        button.selectedTextColor = 2840698;
        button.titleLabel.maxLines = 0;
        button.titleLabel.font = Platform.getInstance().getBoldFont();
        button.updateVisibility();
        button.onAction();
        return button;
    }

    public static MediaRow createLabeledItem(String label, String subLabel, Image image, int tag, AlertListener2 listener) {
        MediaRow row = new MediaRow(0, 0, MainScreen.getInstance().getContentBounds()[2], 0, 0);
        row.state = 0;
        row.color = 0xFFFFFF;
        row.tag = tag;
        row.listener = listener;
        row.icon = image;
        row.titleLabel.text = label;
        row.textColor = 2840698;
        row.selectedTextColor = 2840698;
        row.titleLabel.maxLines = 0;
        row.titleLabel.font = Platform.getInstance().getBoldFont();
        row.subLabel.text = subLabel;
        row.subLabel.maxLines = 1;
        row.subtextColor = 0;
        row.selectedSubtextColor = 0;
        row.subLabel.font = Platform.getInstance().getNormalFont();
        row.updateVisibility();
        row.onAction();
        return row;
    }

    public static MediaRow createLabeledValue(String label, String value, Image image, int tag, AlertListener2 listener) {
        MediaRow row = new MediaRow(0, 0, MainScreen.getInstance().getContentBounds()[2], 0, 0);
        row.state = 0;
        row.color = 0xFFFFFF;
        row.tag = tag;
        row.listener = listener;
        row.icon = image;
        row.titleLabel.text = label;
        row.textColor = 2840698;
        row.selectedTextColor = 2840698;
        row.titleLabel.maxLines = 0;
        row.titleLabel.font = Platform.getInstance().getBoldFont();
        row.subLabel.text = value;
        row.subLabel.maxLines = 0;
        row.subtextColor = 0;
        row.selectedSubtextColor = 0;
        row.subLabel.font = Platform.getInstance().getNormalFont();
        row.updateVisibility();
        row.onAction();
        return row;
    }

    public static TextField2 createLinkItem(String label, String url, String caption, String style, int tag, AlertListener2 listener) {
        TextField2 field = new TextField2(0, 0, MainScreen.getInstance().getContentBounds()[2], 0);
        field.color = 0xFFFFFF;
        field.tag = tag;
        field.listener = listener;
        field.titleLabel.text = label;
        field.subLabel.text = url;
        field.description = caption;
        field.url = style;
        field.updateVisibility();
        field.onAction();
        return field;
    }

    public static WrappedTextField createHeader(String text) {
        int[] bounds = MainScreen.getInstance().getContentBounds();
        WrappedTextField header = new WrappedTextField(bounds[0], bounds[1], bounds[2], bounds[3] / 3);
        header.color = 15200761;
        header.textColor = 7829391;
        header.text = text;
        header.align = 1;
        header.maxLines = 0;
        header.onAction();
        return header;
    }

    public static WrappedTextField createCaption(String text) {
        int[] bounds = MainScreen.getInstance().getContentBounds();
        WrappedTextField caption = new WrappedTextField(0, 0, bounds[2], 0);
        caption.text = text;
        caption.textColor = 2110304;
        caption.updateVisibility();
        caption.onAction();
        return caption;
    }

    public static InputDialog createLink(int tag, String text, String label, int dialog, ListListener listener) {
        int[] bounds = MainScreen.getInstance().getContentBounds();
        InputDialog input = new InputDialog(0, 0, bounds[2], 0);
        input.tag = dialog;
        input.inputType = tag;
        input.listener3 = listener;
        input.title = label;
        input.text = text;
        input.updateVisibility();
        input.onAction();
        return input;
    }

    public static InputDialog createSimpleLink(String label, String hint, int dialog, ListListener listener) {
        return createLink(0, label, hint, dialog, listener);
    }

    public static TextBoxItem createActionItem(String value, String label, int dialog, ResultListener listener) {
        int[] bounds = MainScreen.getInstance().getContentBounds();
        TextBoxItem item = new TextBoxItem(0, 0, bounds[2], 0);
        item.tag = 0x12;
        item.listener2 = listener;
        item.title = label;
        item.text = value;
        item.updateVisibility();
        item.onAction();
        return item;
    }

    public static CheckableItem createCheckBox(String label, boolean checked, int dialog, AlertListener2 listener) {
        int[] bounds = MainScreen.getInstance().getContentBounds();
        CheckableItem box = new CheckableItem(0, 0, bounds[2], 0);
        box.textItem.text = label;
        box.tag = dialog;
        box.setChecked(checked);
        box.listener = listener;
        box.updateVisibility();
        box.onAction();
        return box;
    }

    public WidgetFactory(String text) {
        position = 0;
        if (text == null) {
            throw new IllegalStateException("I need a string to work with.");
        }
        this.text = text;
        position = 0;
    }

    // Tokens are always split on commas; the argument is not consulted
    public String nextToken(char delimiter) {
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

    public static Vector splitWords(String data, String delimiterSet) {
        Vector words = new Vector();
        char[] delimiters = delimiterSet.toCharArray();
        StringBuffer current = new StringBuffer();
        boolean pendingDelimiter = false;
        char last = 0;

        if (containsChar(data.charAt(0), delimiters)) {
            current.append(' ');
        }

        for (int i = 0; i < data.length(); i++) {
            while (i < data.length() && containsChar(last = data.charAt(i), delimiters)) {
                i++;
                pendingDelimiter = true;
            }
            if (pendingDelimiter) {
                pendingDelimiter = false;
                if (current.length() > 0) {
                    words.addElement(current.toString());
                    current = new StringBuffer();
                    current.append(last);
                }
            } else {
                current.append(last);
            }
        }

        if (current.length() > 0 && !containsChar(current.charAt(0), delimiters)) {
            words.addElement(current.toString());
        }

        if (words.size() > 0 && containsChar(data.charAt(data.length() - 1), delimiters)) {
            String tail = (String) words.lastElement();
            words.removeElementAt(words.size() - 1);
            words.addElement(new StringBuffer().append(tail).append(" ").toString());
        }

        return words;
    }

    public static boolean containsChar(char ch, char[] list) {
        for (int i = 0; i < list.length; i++) {
            if (ch == list[i]) {
                return true;
            }
        }
        return false;
    }
}
