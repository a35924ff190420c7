package cn.com.torlario.devicekeyboard;

/** What the keyboard does to the text field it types into. */
public interface PassGuardCallBack {
    void addText(String text);

    void backsapce();

    void moveSelectionLeft();

    void moveSelectionRight();

    int getStartSelection();

    int getEndSelection();

    String getEditText();

    void clear();

    void setCursorSelection(int start, int stop);

    void setCursorSelection(int index);

    void showAction();

    void hideAction();

    void replaceText();
}
