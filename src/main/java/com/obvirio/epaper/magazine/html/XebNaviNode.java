/*
 * Value holder for one navigation entry produced by the HTML fetcher. The fetcher creates it with
 * the no-argument constructor and fills it through the setters, and toString prints all five
 * fields on one line.
 */
package com.obvirio.epaper.magazine.html;

public class XebNaviNode {

    private String title,               // a标签title属性中的分类名
        text,                   // h3中a标签内span的文字，即显示的标题
        spanText,               // 最近一个span标签的文字
        description;            // h3中a标签外span的文字，描述信息
    /**
     * A node built with the no-argument constructor and never given setBlockId holds 0 here.
     */
    private int blockId;              // a标签的block_id值

    public XebNaviNode(){}

    public XebNaviNode(String title, int blockId, String text,
            String spanText, String description) {
        super();
        this.title = title;
        this.blockId = blockId;
        this.text = text;
        this.spanText = spanText;
        this.description = description;
    }

    public int getBlockId() {
        return blockId;
    }

    public String getDescription() {
        return description;
    }

    public String getSpanText() {
        return spanText;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public void setBlockId(int blockId) {
        this.blockId = blockId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSpanText(String spanText) {
        this.spanText = spanText;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Example output: the class name followed by @title=news, text=Daily, blockId=7,
        // spanText=Daily, description=null; null fields print as null.
        StringBuffer sb = new StringBuffer();
        sb.append(this.getClass().getName());
        sb.append("@title=").append(title);
        sb.append(", text=").append(text);
        sb.append(", blockId=").append(blockId);
        sb.append(", spanText=").append(spanText);
        sb.append(", description=").append(description);

        return sb.toString();
    }
}
