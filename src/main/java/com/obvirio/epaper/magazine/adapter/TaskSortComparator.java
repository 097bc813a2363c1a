/*
 * Orders shelf entries, which are either download tasks or magazines, by one of four modes kept in
 * a mutable field. Each mode reads the same property from either type and compares the values:
 * creation time, last read time and file size sort largest first, product names sort in ascending
 * String order. Any other mode value, SORT_BY_DEFAULT included, logs an error and makes every pair
 * compare as equal.
 */
package com.obvirio.epaper.magazine.adapter;

import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.log.Log;

import java.util.Comparator;

/**
 * 排序比较器
 * 
 */

public class TaskSortComparator implements Comparator {

    /** 默认排序 */
    public static final int SORT_BY_DEFAULT = 0;

    /** 添加时间排序 */
    public static final int SORT_BY_RECEIVE_TIME = 1;

    /** 阅读时间排序 */
    public static final int SORT_BY_READ_TIME = 2;

    /** 期刊名排序 */
    public static final int SORT_BY_PAPER_NAME = 3;
    
    /**期刊大小排序*/
    public static final int SORT_BY_FILESIZE = 4;  

    // 当前排序方式
    private int sort;

    /**
     * Without an argument the mode is SORT_BY_RECEIVE_TIME, not SORT_BY_DEFAULT.
     */
    public TaskSortComparator() {
        // 默认按照下载时间排序
        sort = SORT_BY_RECEIVE_TIME;
    }

    /**
     * Any int is accepted; values other than 1 to 4 end in the else branch of compare, where all
     * pairs compare as equal.
     */
    public TaskSortComparator(int sort) {
        this.sort = sort;
    }

    /**
     * A null on either side makes the pair compare as equal instead of throwing. Within each mode,
     * an entry of neither type keeps the default value of 0 or an empty string.
     */
    public int compare(Cache leftTask, Cache rightTask) {

        // null pointer check
        if (null == leftTask || null == rightTask) {
            Log.w("unexcepted null object while cast the cache object");
            return 0;
        }

        int result = 0;
        // Descending order: left time 100 and right time 200 give 1, so the newer right entry
        // comes first.
        if (sort == SORT_BY_RECEIVE_TIME) {
            long lV = 0;
            long rV = 0;
            if (leftTask instanceof MagazineXebTask) {
                MagazineXebTask leftXebTask = (MagazineXebTask) leftTask;
                lV = leftXebTask.getCreateTaskTime();
            } else if (leftTask instanceof Magazine) {
                Magazine leftMagazine = (Magazine) leftTask;
                lV = leftMagazine.getCreateTaskTime();
            }

            if (rightTask instanceof MagazineXebTask) {
                MagazineXebTask rightXebTask = (MagazineXebTask) rightTask;
                rV = rightXebTask.getCreateTaskTime();
            } else if (rightTask instanceof Magazine) {
                Magazine rightMagazine = (Magazine) rightTask;
                rV = rightMagazine.getCreateTaskTime();
            }

            // 值越大，说明下载时间越新，应该排在前面
            result = lV < rV ? 1 : (lV == rV ? 0 : -1);
        } else if (sort == SORT_BY_READ_TIME) {
            // Only magazines carry a read time; tasks keep 0, so they sort after every magazine
            // with a positive read time.
            long lV = 0;
            long rV = 0;
            if (leftTask instanceof MagazineXebTask) {
            } else if (leftTask instanceof Magazine) {
                Magazine leftMagazine = (Magazine) leftTask;
                lV = leftMagazine.getLastReadTime();
            }

            if (rightTask instanceof MagazineXebTask) {
            } else if (rightTask instanceof Magazine) {
                Magazine rightMagazine = (Magazine) rightTask;
                rV = rightMagazine.getLastReadTime();
            }

            // 值越大，说明阅读时间越新，应该排在前面
            result = lV < rV ? 1 : (lV == rV ? 0 : -1);
        } else if (sort == SORT_BY_PAPER_NAME) {
            // String.compareTo is case-sensitive and needs non-null names on both sides: "Zoo"
            // sorts before "apple" because upper-case letters have lower code points.
            String lV = "";
            String rV = "";
            if (leftTask instanceof MagazineXebTask) {
                MagazineXebTask leftXebTask = (MagazineXebTask) leftTask;
                lV = leftXebTask.getProductName();
            } else if (leftTask instanceof Magazine) {
                Magazine leftMagazine = (Magazine) leftTask;
                lV = leftMagazine.getProductName();
            }

            if (rightTask instanceof MagazineXebTask) {
                MagazineXebTask rightXebTask = (MagazineXebTask) rightTask;
                rV = rightXebTask.getProductName();
            } else if (rightTask instanceof Magazine) {
                Magazine rightMagazine = (Magazine) rightTask;
                rV = rightMagazine.getProductName();
            }

            // 按照字母顺序比较
            result = lV.compareTo(rV);
        } else if(sort == SORT_BY_FILESIZE){
        	// Larger files come first: 5000 against 3000 gives -1, so the left entry sorts
        	// earlier.
        	long lV = 0;
            long rV = 0;
            if (leftTask instanceof MagazineXebTask) {
            	MagazineXebTask leftXebTask = (MagazineXebTask) leftTask;
            	lV = leftXebTask.getFileSize();
            } else if (leftTask instanceof Magazine) {
            	Magazine leftMagazine = (Magazine) leftTask;
            	 lV = leftMagazine.getFileSize();
            }

            if (rightTask instanceof MagazineXebTask) {
            	MagazineXebTask rightXebTask = (MagazineXebTask) rightTask;
            	 rV = rightXebTask.getFileSize();
            } else if (rightTask instanceof Magazine) {
            	Magazine rightMagazine = (Magazine) rightTask;
            	 rV = rightMagazine.getFileSize();
            }

            // 值越大，说明文件越大，应该排在前面
            result = lV < rV ? 1 : (lV == rV ? 0 : -1);
        }else {
            // Reached for SORT_BY_DEFAULT and unknown modes; result stays 0, so a stable sort
            // keeps the input order.
            Log.e("Unexcepted sort type");
        }

        return result;
    }

    public int compare(Object o1, Object o2) {
        // Bridges the raw Comparator interface to the typed overload; an argument that is not a
        // Cache throws ClassCastException.
        return compare((Cache) o1, (Cache) o2);
    }

    public int getSort() {
        return sort;
    }

    /**
     * Takes effect on the next compare call; changing it during a sort would mix two orderings.
     */
    public void setSort(int sort) {
        this.sort = sort;
    }

}
