/*
 * Generic entry tagged TYPE_ITEM that carries ids, titles, links, images, book details, push
 * settings, subscription state and a list of child nodes. The no-argument constructor gives most
 * string fields an empty-string default. Several others stay null until set, among them category,
 * cnum, commentUrl, cover_img, url, order_url, price, online, the three vp fields, memLevel,
 * wap_href, topicUrl and vType. Children come in one at a time through addElement, which creates
 * the list on first use, or whole through the seven-argument constructor or setElements.
 */
package com.obvirio.epaper.magazine.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

public class XmlItem extends XmlObject {
	/**
	 * Int fields without an initializer (attr, blocktype, ctype, select, level, num, read) start
	 * at 0.
	 */
	private int attr;
	private int blocktype;
	/**
	 * Package-private, like commendNewsUrl, commendCmmentUrl and subjectHref, so other classes in
	 * this package can read and write it without the accessors; all four start null.
	 */
	String category;

	private String classificationId;// 分类ID
	private String classificationName;// 分类名字
	private String cnum;
	private String commentUrl;// 评论地址
	private String createTime;// 创建时间
	private String cid;
	/**
	 * Accessed through getcType and setcType, just as vType goes through getvType and setvType.
	 */
	private int ctype;
	private String cover_img;
	private String desc; //专刊简介
	private String dl;// 下载
	private String href;
	private String id;// id
	private String img;
	
	String commendNewsUrl;
	String commendCmmentUrl;
	String subjectHref;
	
	private String link;
	/**
	 * Null until addElement, setElements or the seven-argument constructor assigns it.
	 */
	private List elements = null;
	
	/**
	 * Starts as the string "0", not null; its accessors are getNotifType and setNotifType, without
	 * the m prefix.
	 */
	private String mNotifType = "0";
	private String name;
	
	private String online;
	private String order_url;
	private String pid;
	private String popularize_word;//推广语 
	private String price;// 价格
	private String productName;// 产品名称
	private String pubTime;// 发布时间
	private String root;
	/**
	 * The boolean selected (isSelected) and the int select (getSelect) are separate fields;
	 * setting one leaves the other unchanged.
	 */
	private boolean selected=false;
	private String subTitle;// 副标题
	private int select;
	private String title;// 标题
	private String url;
	private String vpid;
	private String vpimg;
	private String vpname;
	/**
	 * Both getSubcribed and getSubscribed return this field.
	 */
	private int subscribed = 1; //订阅状态:默认值为1
	private String memLevel=null; //会员等级
	
	private String wap_href;
	/**
	 * Read through isTop and written through setTop; defaults to false.
	 */
	private boolean isTop;
	private int level;
	private int num;
	private int read;
	private int linkType;
	private int pushtype;
	private String pushtime;
	private String topicUrl;
	private String vType;
	private String info;
	private String topImg;
	private String bigImg;
	private String author;//作者
	private String isbn;//ISBN
	private String publisher;//出版社
	private String frequency;//发行周期
	private String clientPackage;
	private String activityName;

	public XmlItem(){
		super(TYPE_ITEM);

		// Fields set here to empty strings can be passed to length or equals without a null check;
		// fields not listed here keep null.
		this.root = "";
		this.id = "";
		this.pid = "";
		this.cid = "";
		this.title = "";
		this.subTitle = "";
		this.pubTime = "";
		this.productName = "";
		
		this.topImg = "";
		this.img = "";
		this.href = "";
		this.dl = "";
		this.link = "";
		this.createTime = "";
		this.popularize_word = "";

		this.name = "";
		this.info = "";
		this.desc = "";
		this.author = "";
		this.isbn = "";
		this.publisher = "";
		this.frequency = "";
		this.clientPackage = "";
		this.activityName = "";
		// linkType and pushtype start at -1, unlike the other int fields, which start at 0, so an
		// unset value can be told apart from a set 0.
		this.linkType = -1;
		this.bigImg = "";
		this.pushtime = "";
		this.pushtype = -1;
	}

	public XmlItem(String root, String id, String title, String subTitle, String href, String link, List elements) {
		// Chains to the no-argument constructor, so fields not passed in keep their empty-string
		// or -1 defaults. Passing null for any of the seven arguments replaces its empty-string
		// default with null.
		this();
		
		this.root = root;
		this.id = id;
		this.title = title;
		this.subTitle = subTitle;
		this.href = href;
		this.link = link;
		// The given list is stored as is, not copied, so the caller and this item share it.
		this.elements = elements;
	}
	/**
	 * Creates the list on first use and then appends; after setElements(null), the next call
	 * starts a fresh list.
	 */
	public void addElement(XmlObject obj) {
		if(null == this.elements) {
			this.elements = new ArrayList();
		}

		this.elements.add(obj);
	}

	public String getActivityName() {
		return activityName;
	}

	public int getAttr()
	{
		return this.attr;
	}

	public String getAuthor() {
		return author;
	}

	public String getBigImg() {
		return bigImg;
	}

	public int getBlocktype() {
		return blocktype;
	}
	public String getCategory()
	{
		return this.category;
	}
	
	public String getCid() {
		return cid;
	}

	public String getClassificationId() {
		return classificationId;
	}
	public String getClassificationName() {
		return classificationName;
	}

	public String getClientPackage(){
		return this.clientPackage;
	}

	public String getCnum() {
		return cnum;
	}
	
	public String getCommendCmmentUrl() {
		return commendCmmentUrl;
	}

	public String getCommendNewsUrl() {
		return commendNewsUrl;
	}

	public String getCommentUrl()
	{
		return this.commentUrl;
	}
	
	public String getCover_img(){
		return cover_img;
	}
	
	public String getCreateTime(){
		return createTime;
	}
	
	public String getDesc() {
		return desc;
	}

	public String getDl()
	{
		return this.dl;
	}
	
	/**
	 * Returns null when no child has been added and no list was assigned.
	 */
	public List getElements()
	{
		return this.elements;
	}

	public String getFrequency() {
		return frequency;
	}

	public String getHref()
	{
		return this.href;
	}
	public String getId()
	{
		return this.id;
	}
	public String getImg() {
		return this.img;
	}

	public String getInfo() {
		return info;
	}
	
	public String getIsbn() {
		return isbn;
	}

	public int getLevel()
	{
		return this.level;
	}

	public String getLink() {
		return link;
	}

	public int getLinkType() {
		return linkType;
	}

	public String getMemLevel() {
		return memLevel;
	}

	public String getName() {
		return this.name;
	}
	public String getNotifType() {
		return mNotifType;
	}

	public int getNum()
	{
		return this.num;
	}
	
	public String getOnline() {
		return online;
	}
	
	public String getOrder_url() {
		return order_url;
	}
	
	public String getPid() {
		return pid;
	}

	public String getPopularize_word() {
		return popularize_word;
	}

	public String getPrice() {
		return price;
	}
	
	public String getProductName() {
		return productName;
	}
	
	public String getPubTime()
	{
		return this.pubTime;
	}
	
	public String getPublisher() {
		return publisher;
	}
	public String getPushtime() {
		return pushtime;
	}

	public int getPushtype() {
		return pushtype;
	}
	public int getRead()
	{
		return this.read;
	}
	public String getRoot()
	{
		return this.root;
	}

	public int getSelect()
	{
		return this.select;
	}
	public boolean isSelected() {
		return selected;
	}
	
	public String getSubTitle()
	{
		return this.subTitle;
	}
	
	/**
	 * Same field and result as getSubscribed.
	 */
	public int getSubcribed(){
		return this.subscribed;
	}
	public String getSubjectHref() {
		return subjectHref;
	}

	public int getSubscribed() {
		return subscribed;
	}
	public String getTitle()
	{
		return this.title;
	}
	public String getTopImg() {
		return topImg;
	}
	public String getTopicUrl() {
		return topicUrl;
	}
	public String getUrl()
	{
		return this.url;
	}
	
	public String getVpid() {
		return vpid;
	}
	
	public String getVpimg() {
		return vpimg;
	}
	
	public String getVpname() {
		return vpname;
	}
	public String getWap_href() {
		return wap_href;
	}
	public int getcType() {
		return ctype;
	}
	public String getvType() {
		return vType;
	}
	public boolean isTop()
	{
		return this.isTop;
	}
	public void setActivityName(String name){
		this.activityName = name;
	}
	public void setAttr(int attr)
	{
		this.attr = attr;
	}
	public void setAuthor(String author) {
		this.author = author;
	}

	public void setBigImg(String bigImg) {
		this.bigImg = bigImg;
	}
	public void setBlocktype(int blocktype) {
		this.blocktype = blocktype;
	}
	public void setCategory(String category)
	{
		this.category=category;
	}
	
	public void setCid(String cid) {
		this.cid = cid;
	}
	
	public void setClassificationId(String classificationId) {
		this.classificationId = classificationId;
	}
	
	public void setClassificationName(String classificationName) {
		this.classificationName = classificationName;
	}
	public void setClientPackage(String packageName){
		this.clientPackage = packageName;
	}
	public void setCnum(String cnum) {
		this.cnum = cnum;
	}
	
	public void setCommendCmmentUrl(String commendCmmentUrl) {
		this.commendCmmentUrl = commendCmmentUrl;
	}
	public void setCommendNewsUrl(String commendNewsUrl) {
		this.commendNewsUrl = commendNewsUrl;
	}
	
	public void setCommentUrl(String commentUrl)
	{
		this.commentUrl = commentUrl;
	}
	
	/**
	 * The parameter is named cover_image but is stored in cover_img.
	 */
	public void setCover_img(String cover_image){
		this.cover_img = cover_image;
	}
	
	public void setCreateTime(String createTime){
		this.createTime = createTime;
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public void setDl(String dl)
	{
		this.dl = dl;
	}
	
	public void setElements(List elements)
	{
		this.elements = elements;
	}
	
	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}
	public void setHref(String href)
	{
		this.href = href;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}

	public void setImg(String img) {
		this.img = img;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	public void setLevel(int level)
	{
		this.level = level;
	}
	public void setLink(String link)
	{
		this.link = link;
	}
	public void setLinkType(int linkType) {
		this.linkType = linkType;
	}
	public void setMemLevel(String memlevel) {
		this.memLevel = memlevel;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Any string, including null, replaces the "0" default.
	 */
	public void setNotifType(String notifType){
		this.mNotifType = notifType;
	}

	public void setNum(int num)
	{
		this.num = num;
	}

	public void setOnline(String online)
	{
		this.online = online;
	}
	
	public void setOrder_url(String order_url)
	{
		this.order_url = order_url;
	}
	
	public void setPid(String pid)
	{
		this.pid = pid;
	}
	public void setPopularize_word(String popularize_word) {
		this.popularize_word = popularize_word;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public void setProductName(String productName)
	{
		this.productName = productName;
	}
	
	public void setPubTime(String pubTime)
	{
		this.pubTime = pubTime;
	}
	
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	
	public void setPushtime(String pushtime) {
		this.pushtime = pushtime;
	}
	public void setPushtype(int pushtype) {
		this.pushtype = pushtype;
	}

	public void setRead(int read)
	{
		this.read = read;
	}
	
	public void setRoot(String root)
	{
		this.root = root;
	}
	
	public void setSelect(int select){
		this.select = select;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public void setSubTitle(String subTitle)
	{
		this.subTitle = subTitle;
	}
	public void setSubjectHref(String subjectHref) {
		this.subjectHref = subjectHref;
	}
	/**
	 * Overwrites the default of 1; getSubcribed and getSubscribed both see the new value.
	 */
	public void setSubscribed(int subscribed){
		this.subscribed = subscribed;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	/**
	 * Besides the field default of false, this is the only writer of isTop.
	 */
	public void setTop(boolean isTop)
	{
		this.isTop = isTop;
	}
	
	public void setTopImg(String topImg) {
		this.topImg = topImg;
	}

	public void setTopicUrl(String topicUrl) {
		this.topicUrl = topicUrl;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public void setVpid(String vpid) {
		this.vpid = vpid;
	}

	public void setVpimg(String vpimg) {
		this.vpimg = vpimg;
	}

	public void setVpname(String vpname) {
		this.vpname = vpname;
	}

	public void setWap_href(String wap_href) {
		this.wap_href = wap_href;
	}

	public void setcType(int type) {
		this.ctype = type;
	}
	
	public void setvType(String vType) {
		this.vType = vType;
	}

}
