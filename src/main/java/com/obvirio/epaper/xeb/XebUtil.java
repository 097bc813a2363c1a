package com.obvirio.epaper.xeb;

import android.content.Context;
import android.text.TextUtils;

import com.norronex.xeb.model.XebRecord;
import com.obvirio.epaper.cache.LocalPaperInfo;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.xeb.provider.XebContentProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class XebUtil
{
    /**
     * Shared by the builders and the parser; the parser finds the type number by searching for
     * this exact text.
     */
    public static final String INTERACT_PROTOCOL_PREFIX = "interact://";
    
    public static String buildInteractUrlProtocol(XebInteractive interactive)
    {
        if (interactive == null)
            return null;
        
        StringBuilder uriBuilder = new StringBuilder();
        
        uriBuilder.append(INTERACT_PROTOCOL_PREFIX);
        
        final int type = interactive.getType();
        uriBuilder.append(type).append(File.separatorChar);
        
        if (type == XebInteractive.INTERACT_TYPE_OFFSITE_LINK)
        {
            uriBuilder.append(interactive.getXref());
        }
        
        else
        {
            uriBuilder.append(interactive.getAid());
        }
        
        return uriBuilder.toString();
    }
    
    /**
     * Returns the input unchanged unless it is non-empty and starts with "<a ". The x_type
     * attribute chooses the rewrite: xeb_remark, music, any other value, or no x_type at all. Its
     * value is the text from just after x_type=" up to the next quote.
     */
    public static String buildInteractUrlProtocolFromHtml(String htmlText)
    {
        String result = htmlText;
        if (!TextUtils.isEmpty(htmlText) && htmlText.startsWith("<a "))
        {
            int keyIndex = htmlText.indexOf("x_type=\"");
            int startIndex;
            boolean newType = false;
            // With no x_type attribute, keyIndex is -1 and startIndex becomes 7. The xType read
            // from there is never compared, because newType routes to the last branch.
            if (keyIndex < 0)
            {
                newType = true;
                startIndex = keyIndex + 8;
            }
            else
            {
                startIndex = keyIndex + 8;
            }
            
            int endIndex = htmlText.indexOf("\"", startIndex);
            
            final String xType = htmlText.substring(startIndex, endIndex);
            if (!newType && xType.equals("xeb_remark"))
            {
                StringBuilder uriBuilder = new StringBuilder();
                uriBuilder.append("file://").append(File.separatorChar);
                uriBuilder.append(INTERACT_PROTOCOL_PREFIX).append(XebInteractive.INTERACT_TYPE_REMARK);
                int anchorIndex = htmlText.indexOf("x_aid=\"");
                uriBuilder.append(File.separatorChar);
                uriBuilder.append(htmlText.substring(anchorIndex + "x_aid=\"".length(), htmlText.indexOf("\"", anchorIndex + "x_aid=\"".length())));
                keyIndex = htmlText.indexOf("href=\"");
                if (keyIndex >= 0)
                {
                    // posIndex is the closing quote of the old href value, so everything from that
                    // quote on is kept.
                    int posIndex = htmlText.indexOf("\"", keyIndex + "href=\"".length());
                    result = new StringBuilder().append(htmlText.substring(0, keyIndex + "href=\"".length()))
                            .append(uriBuilder).append(htmlText.substring(posIndex)).toString();
                }
                else
                {
                    result = new StringBuilder().append(htmlText.substring(0, 2)).append(" href=\"")
                            .append(uriBuilder).append("\"").append(htmlText.substring(2)).toString();
                }
            }
            else if (!newType && xType.equals("music"))
            {
                // For music, the existing href is kept and "&#38;amp;x_type=music" is spliced in
                // just before its closing quote.
                keyIndex = htmlText.indexOf("href=\"");
                int linkEndIndex = htmlText.indexOf("\"", keyIndex + "href=\"".length());
                result = htmlText.substring(0, linkEndIndex)+ "&#38;amp;x_type=music"+ htmlText.substring(linkEndIndex);
            }
            else if (!newType)
            {
                // Every other x_type value needs a block_id attribute, and the value of that
                // attribute becomes the url payload.
                keyIndex = htmlText.indexOf("block_id=\"");
                startIndex = keyIndex + "block_id=\"".length();
                endIndex = htmlText.indexOf("\"", startIndex);
                // This test holds only when block_id was found. If indexOf returns -1, startIndex
                // is 9, which is not above 10, and result stays the original text.
                if (startIndex > "block_id=\"".length())
                {
                    StringBuilder uriBuilder = new StringBuilder();
                    uriBuilder.append("file://").append(File.separatorChar);
                    // The type number follows: text 10, pic 11, video-3gp 5, audio-mp3 6,
                    // video-mp4 4, xeb_news 13, and 0 (INTERACT_UNDEFINE) for any other value.
                    uriBuilder.append(INTERACT_PROTOCOL_PREFIX);
                    
                    // xType
                    if (xType.equals("text"))
                        uriBuilder.append(XebInteractive.INTERACT_TYPE_TEXT);
                    else if (xType.equals("pic"))
                        uriBuilder.append(XebInteractive.INTERACT_TYPE_PIC);
                    else if (xType.equals("video-3gp"))
                        uriBuilder.append(XebInteractive.INTERACT_TYPE_3GP);
                    else if (xType.equals("audio-mp3"))
                        uriBuilder.append(XebInteractive.INTERACT_TYPE_MP3);
                    else if (xType.equals("video-mp4"))
                        uriBuilder.append(XebInteractive.INTERACT_TYPE_MP4);
                    else if (xType.equals("xeb_news"))
                        uriBuilder.append(XebInteractive.INTERACT_TYPE_INNER_NEWS);
                    else
                        uriBuilder.append(XebInteractive.INTERACT_UNDEFINE);
                    
                    uriBuilder.append(File.separatorChar);
                    keyIndex = htmlText.indexOf("href=\"");
                    int linkEndIndex = htmlText.indexOf("\"", keyIndex + "href=\"".length());
                    if (keyIndex > 0)
                    {
                        result = new StringBuilder().append(htmlText.substring(0, keyIndex + "href=\"".length()))
                                .append(uriBuilder).append(htmlText.substring(startIndex, endIndex)).append(htmlText.substring(linkEndIndex))
                                .toString();
                    }
                    else
                    {
                        result = new StringBuilder().append(htmlText.substring(0, 2)).append(" href=\"").append(uriBuilder)
                                .append(htmlText.substring(startIndex, endIndex)).append("\"").append(htmlText.substring(2)).toString();
                    }
                }
            }
            else
            {
                // "href="http://host.example/def.jpg"" ==>
                // "href="file:///interact://12/http://host.example/def.jpg""
                keyIndex = htmlText.indexOf("href=\"");
                if (keyIndex >= 0)
                {
                    result = new StringBuilder().append(htmlText.substring(0, keyIndex + "href=\"".length()))
                            .append("file://")
                            .append(File.separatorChar).append(INTERACT_PROTOCOL_PREFIX).append(XebInteractive.INTERACT_TYPE_OFFSITE_LINK)
                            .append(File.separatorChar)
                            .append(htmlText.substring(keyIndex + "href=\"".length())).toString();
                }
            }
        }
        
        return result;
    }
    
    /**
     * Reads <filesDir>/<msgId>/<record id> as UTF-8. Returns null when the paper info or record is
     * null, the record status is not 0, its id is not positive, or the file does not exist. Read
     * and decode exceptions are printed, not thrown.
     */
    public static String getHtmlText(Context context, final XebRecord xebRecord, final LocalPaperInfo localPaperInfo)
    {
        String htmlText = null;
        if (localPaperInfo == null || xebRecord == null || xebRecord.getStatus() != 0)
            return htmlText;

        // /data/data/<packagename>/files/<msgid>/<fileindex>
        final int fileIndex = xebRecord.getId();
        if (fileIndex <= 0)
            return htmlText;
        
        StringBuilder pathBuilder = new StringBuilder(context.getFilesDir().getAbsolutePath());
        pathBuilder.append(File.separatorChar);
        pathBuilder.append(localPaperInfo.getMsgId());
        pathBuilder.append(File.separatorChar);
        pathBuilder.append(fileIndex);
        
        File htmlFile = new File(pathBuilder.toString());
        if (!htmlFile.exists())
            return htmlText;
        
        // The buffer is sized to the file length and filled by one read call.
        byte[] buffer = new byte[(int) htmlFile.length()];
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(htmlFile);
            fis.read(buffer);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // fis stays null when opening failed, so only a stream that was opened gets closed.
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        try
        {
            htmlText = new String(buffer, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return htmlText;
    }
    
    /**
     * Same steps as the LocalPaperInfo overload, except that the directory under filesDir is the
     * magazine id, and a null magazine returns null.
     */
    public static String getHtmlText(Context context, final XebRecord xebRecord, final Magazine magazine)
    {
        String htmlText = null;
        if (magazine == null || xebRecord == null || xebRecord.getStatus() != 0)
            return htmlText;
        
        // /data/data/<packagename>/files/<magazineid>/<fileindex>
        final int fileIndex = xebRecord.getId();
        if (fileIndex <= 0)
            return htmlText;
        
        StringBuilder pathBuilder = new StringBuilder(context.getFilesDir().getAbsolutePath());
        pathBuilder.append(File.separatorChar);
        pathBuilder.append(magazine.getId());
        pathBuilder.append(File.separatorChar);
        pathBuilder.append(fileIndex);
        
        File htmlFile = new File(pathBuilder.toString());
        if (!htmlFile.exists())
            return htmlText;
        
        byte[] buffer = new byte[(int) htmlFile.length()];
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(htmlFile);
            fis.read(buffer);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        try
        {
            htmlText = new String(buffer, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return htmlText;
    }
    
    public static XebInteractive parseInteractUrlProtocol(String urlProtocol)
    {
        if (TextUtils.isEmpty(urlProtocol) || !urlProtocol.startsWith("file://"))
            return null;
        
        XebInteractive interactive = null;
        
        // Skips BASE_URI_LEN + 1 characters before searching for the prefix, so the prefix must
        // lie after that point.
        String tempString = urlProtocol.substring(XebContentProvider.BASE_URI_LEN + 1);
        tempString = tempString.substring(tempString.indexOf(INTERACT_PROTOCOL_PREFIX) + INTERACT_PROTOCOL_PREFIX.length());

        int type = -1;
        
        // type
        String tempType = tempString.substring(0, tempString.indexOf('/'));
        
        try
        {
            type = Integer.parseInt(tempType);
        }
        catch (Exception e)
        {
            type = -1;
        }
        
        if (type < 0)
        {
            Log.w("Unexcepted xeb interactive type");
        }
        
        // url
        else
        {
            interactive = new XebInteractive();
            interactive.setType(type);
            
            String aidOrLink = tempString.substring(tempString.indexOf('/') + 1);
            
            if (type == XebInteractive.INTERACT_TYPE_OFFSITE_LINK)
            {
                interactive.setXref(aidOrLink);
            }
            else
            {
                interactive.setAid(aidOrLink);
            }
        }
        
        return interactive;
    }
}
