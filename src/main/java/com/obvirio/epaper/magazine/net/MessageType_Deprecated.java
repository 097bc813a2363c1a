/*
 * Declares a deprecated set of outcome codes for network requests, file and SD card access, task
 * queries, response parsing and magazine downloads, with inline comments describing most cases.
 */
package com.obvirio.epaper.magazine.net;

@Deprecated
public enum MessageType_Deprecated {
    exception_ignore,
    
    url_malformed,
    
    network_unavailable, // 网络不可用
    
    network_connected_fail, // 网络连接失败,即wifi或是gprs网络连接为建立(已连接)
    
    network_unknown_host, // 网络未知主机
    
    network_time_out, //网络连接超时
    
    http_client_exception,

    http_server_exception,

    http_redirection_exception,

    http_conn_io_exception,

    file_exist, // 文件已存在。不用下载了
    
    file_data_exception, // 文件内容异常。
    
    file_not_exist, // 文件不存在
    
    file_io_exception, // 文件上下文勾通异常,读写异常.

    xeb_file_unavailable, // 文件不能在被利用,xeb未加载
    
    file_not_found, // 文件不存在, 一般会在文件不存在时,抛出此异常.
    
    /**
     * query_no_task and query_has_task are the two answers to a task lookup, while query_fail
     * covers a lookup that did not complete.
     */
    query_no_task, // 查询任务结果,无此任务

    query_has_task, // 查询任务结果,有此任务

    no_response_data, // 无响应的数据

    sdcard_low_memory_warn, // sdcard存储空间不足提示

    sdcard_unavailable, // sdcard无效,不可读写或是不存在

    parse_xml_exception, // HTTP response数据转换为javabean时,异常

    post_data_null, // 请求数据为null

    load_fail,

    query_fail,

    update_fail, // 送审请求失败, 检查更新请求失败。 在http连接本身没有错误之下

    download_magazine_fail // 下载期刊失败。
}
