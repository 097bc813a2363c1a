/*
 * Collects the server endpoints the app talks to as string constants, each built by joining a host
 * root to a path. It also builds the query-string URLs used to upload reading and listening logs.
 * The two builder methods walk a list of UploadLog entries and turn each field into a
 * comma-separated parameter. Every parameter is filled in the same order, so the n-th value of
 * each one belongs to the same entry. IMEI and IMSI are shared mutable statics that stay empty
 * until other code assigns them, and the validity checks only test whether they are non-empty.
 */
package com.obvirio.epaper.magazine.net;

import android.text.TextUtils;

import com.obvirio.epaper.floating.UploadLog;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * <p>
 * Title: ConnUtils
 * </p>
 * <p>
 * Usage: to provide network convenient method for other class.
 * </p>
 *
 */

public class ConnUtils {
    private static final String TAG_CONN = "conn";
    
    public final static String URI_RS = "/naif/rs.do";// 推荐书刊
    public final static String URI_PRODUCT_CONTEXT = "/naif/cl.do";// 期刊内容 
    public final static String URI_HOME_PAGE = "/naif/na.do";// 主页
    public final static String URI_ABSTRACT_PRODUCT = "/naif/p.do";// 获取产品摘要
    public final static String URI_MAG = "/naif/mag.do";// 全刊查看 , 获取期刊内容的各个栏目
    public final static String URI_RECOMMEND_MAG_NOTIFY = "/naif/recommend.do";// 推荐杂志通知
    public final static String URI_ONLINE_CHANNEL = "/channels.do";
    public final static String URI_ONLINE_NEWS_LIST = "/news.do";
    public final static String URI_ONLINE_NEWS_NOTIFY = "/push.do";
    public final static String URI_STATISTICS = "/mncp/dss/open_rep.do";
    public final static String URI_OPEN_MAG = "/mncp/dss/open_mag.do";
    public final static String URI_MBLOG_REP = "/mncp/dss/mblog_rep.do";
    public final static String URI_STAT_REP = "/mncp/dss/stat_rep.do";
    public final static String URI_MDL_REP = "/mncp/dss/mdl_rep.do";
    public final static String URI_DOWNLOAD_ENQUIRY = "/mncp/npdis/dl_inq.do";

     /**
      * Root for every HOST_ constant built by concatenation below. HOST_ADAPTERIF, HOST_REQ and
      * URL_FEEDBACK hold their own full addresses and do not follow a change here.
      */
     public final static String HOST_BASE = "http://magazine.example:881";

    
    // 更新
    public final static String URI_ONLINE_UPDATE_FLAG = "/judge.do";

    public final static String HOST_UPDATE             = HOST_BASE+"/sdsif";
    public final static String HOST_ACCOUNTIF          = HOST_BASE+"/accountif";
    public final static String HOST_ORDERIF            = HOST_BASE+"/orderif";
    public final static String HOST_ONLINE_NEWS        = HOST_BASE+"/sif";
    public final static String HOST_DSS                = HOST_BASE+"/dss";
    public final static String HOST_ADAPTERIF          = "http://adapter.example/adapterif";
    public final static String HOST_OSSNAIF            = HOST_BASE+"/ossnaif";
    
    public final static String HOST_REQ                = "http://magazine.example:10007/req";
    
    public final static String URL_ONLINE_CHANNEL      = HOST_ONLINE_NEWS+URI_ONLINE_CHANNEL;
    public final static String URL_ONLINE_NEWS_NOTIFY  = HOST_ONLINE_NEWS+URI_ONLINE_NEWS_NOTIFY;
    public final static String URL_HOME_PAGE           = HOST_OSSNAIF+URI_HOME_PAGE;
    public final static String URL_MAG                 = HOST_OSSNAIF+URI_MAG;
    /**
     * The query string is already opened here with show_id, so anything appended to this URL must
     * start with "&", as URI_PUSH_RECOMMEND_MAGAZINE does.
     */
    public final static String URL_RECOMMEND_MAG_NOTIFY= HOST_OSSNAIF+URI_RECOMMEND_MAG_NOTIFY+"?show_id=1040";//杂志二阶名称
    /**
     * Repeats the literal of URI_OPEN_TONE instead of referring to it, so the two must be edited
     * together.
     */
    public final static String URL_OPEN_TONE           = HOST_OSSNAIF+"/naif/ot.do";
    
    /**
     * URI_DEFAULT_ORDER, URI_AWARD_PUSH, URI_ORDER_RECOMMEND and URI_SEARCH are declared further
     * down. The class-qualified name avoids the forward-reference rule for simple names, and
     * because they are compile-time constants their values are inlined, so these URLs never pick
     * up null.
     */
    public final static String URL_DEFAULT_ORDER       = HOST_ACCOUNTIF+ConnUtils.URI_DEFAULT_ORDER;
    public final static String URL_AWARD_PUSH          = HOST_BASE+ConnUtils.URI_AWARD_PUSH;
    public final static String URL_ORDER_RECOMMEND     = HOST_OSSNAIF+ConnUtils.URI_ORDER_RECOMMEND;
    public final static String URL_FEEDBACK            = "http://203.0.113.10:881/iapintf/mncp/iapwis/review.do";
    
    /**
     * 统计,开放栏目上报 
     */
    public final static String URL_OPEN_MAG            = HOST_DSS+URI_OPEN_MAG;
    public final static String URL_STATISTICS          = HOST_DSS+URI_STATISTICS;
    public final static String URL_SEARCH			   = HOST_OSSNAIF+ConnUtils.URI_SEARCH;   
    public final static String URL_RS			   = HOST_OSSNAIF+URI_RS;
    
    public final static String URI_CLIENT_TRANS        = "/adapter/client_trans.do";
    public final static String URI_OPEN_TONE           = "/naif/ot.do";
    public final static String URI_ORDER_RECOMMEND     = "/naif/recommend.do?show_id=986";//二阶名称
    public final static String URI_DEFAULT_ORDER       = "/account/default_order.do";
    public final static String URI_AWARD_PUSH          = "/activity/award_push.do";
    public final static String URI_SEARCH			   ="/naif/search.do";
    
    /**
     * The two push flags differ only in their separator. The "?" form opens a query on a URL that
     * has none, and the "&" form extends one that already carries a parameter, such as
     * URL_ORDER_RECOMMEND with show_id=986.
     */
    public final static String URI_PUSH_RECOMMEND_NEWS     = "?isPush=1";
    public final static String URI_PUSH_RECOMMEND_MAGAZINE = "&isPush=1";
    
    // account相关的uri
    public final static String URI_UID              = "/account/gid.do";//获取UID
    public final static String URI_ACCOUNT_LOGIN    = "/account/login.do";//登录接口
    public final static String URI_ACCOUNT_REGISTER = "/account/reg.do";//用户注册
    public final static String URI_ACCOUNT_SEND_MESSAGE = "/account/gvc.do";//发送短信验证码接口
    public final static String URI_ACCOUNT_RESET_PASSWORD = "/account/pf.do";//忘记密码接口
    // appwall
    public final static String URI_ACCOUNT_APPWALL = "/naif/aw.do";

    // order相关的uri
    public final static String URI_ORDERIF_SUB = "/orderif/sub.do";// 元子订购
    public final static String URI_IMG  = "/naif/img.do";


    // 网络的连接环境。
    public final static String NETWORK_TYPE_WIFI = "04";
    public final static String NETWORK_TYPE_NET  = "03";
    public final static String NETWORK_TYPE_WAP  = "02";
    public final static String NETWORK_TYPE_UNKNOW = "01";

    /**
     * 获取杂志的查看，下载日志上传接口
     * @param productContent
     * @return
     */
    public static final String getMagazineReadLogUrlByContent(List<UploadLog> productContent){
        // Produces URL_OPEN_MAG + "?pid=...&time=...". For entries with pids 7 and 9, the result
        // ends in "?pid=7,9&time=" followed by both times as yyyyMMddHHmmss, separated by a comma.
        // An empty list skips the loop and still yields "?pid=&time=".
        StringBuilder url = new StringBuilder();
        int size = productContent.size();
        StringBuilder pids = new StringBuilder();
        StringBuilder dates = new StringBuilder();
        pids.append("pid=");
        dates.append("time=");
        int i = 0;
        for(UploadLog readLog : productContent){
            String pid =readLog.getPid();
            // A formatter is created per entry as a local, so no instance is shared across calls.
            SimpleDateFormat formate = new SimpleDateFormat("yyyyMMddHHmmss");
            String datestr = formate.format(readLog.getTime());
            
            // The counter marks the last entry so it is appended without a trailing comma. The
            // break ends the loop there, and i is only advanced for earlier entries.
            if(i==size-1){
                pids.append(pid);
                dates.append(datestr);
                break;
            }
            pids.append(pid+",");
            dates.append(datestr+",");
            i++;
        }
        url.append(URL_OPEN_MAG+"?"+pids.toString()+"&"+dates.toString());
        return url.toString();
    }
    /**
     * 音乐收听日志上传
     * @param musicContent
     * @return
     */
    public static final String getMusicListenLogUrlWithContent(List<UploadLog> musicContent){
        // Same scheme as the magazine log, but against URL_MAG with four parallel parameters. One
        // entry with content id 5 gives "?contentid=5&time=...&durl=...&columnid=...", and an
        // empty list leaves all four values blank.
        StringBuilder url = new StringBuilder();
        int size = musicContent.size();
        StringBuilder contentIds = new StringBuilder();
        StringBuilder dates = new StringBuilder();
        StringBuilder durls = new StringBuilder();
        StringBuilder columns = new StringBuilder();
        contentIds.append("contentid=");
        dates.append("time=");
        durls.append("durl=");
        columns.append("columnid=");
        int i = 0;
        for(UploadLog readLog : musicContent){
            String cId =readLog.getContentid();
            SimpleDateFormat formate = new SimpleDateFormat("yyyyMMddHHmmss");
            String datestr = formate.format(readLog.getTime());
            // A null durl or columnid is written as the text "null" in both branches, by string
            // concatenation and by StringBuilder.append alike, so every list keeps one value per
            // entry.
            String durl = readLog.getDurl();
            String columnid = readLog.getColumnid();
            if(i==size-1){
                contentIds.append(cId);
                dates.append(datestr);
                durls.append(durl);
                columns.append(columnid);
                break;
            }
            contentIds.append(cId+",");
            dates.append(datestr+",");
            durls.append(durl+",");
            columns.append(columnid+",");
            
            i++;
        }
        url.append(URL_MAG+ "?" + contentIds.toString()+"&"+dates.toString()+"&"+durls.toString()+"&"+columns.toString());
        return url.toString();
    }
    /**
     * Shared across the process and empty until assigned elsewhere. The checks below read whatever
     * value is current at call time.
     */
    public static String IMEI = "";
    public static String IMSI = "";
    
    public static boolean isImsiValid(){
        // TextUtils.isEmpty is true for both null and "", so assigning null also counts as
        // invalid.
        return !TextUtils.isEmpty(IMSI);
    }
    public static boolean isImeiValid(){
        return !TextUtils.isEmpty(IMEI);
    }
    public static boolean isImsiAndImeiValid(){
        // Both identifiers must be non-empty. The IMSI is checked first, and the IMEI only when
        // the IMSI passes.
        return isImsiValid()&&isImeiValid();
    }
}
