/*
 * Pairs a read-only title with a public list of Magazine entries that starts null.
 */
package com.obvirio.epaper.magazine.api.entity;

import com.obvirio.epaper.magazine.entity.Magazine;
import java.util.ArrayList;

/**
 * Top magazines of a news subject.
 */
public class OnlineNewsSubjectMagResultInfo {
	public ArrayList<Magazine> mList;

	String title;

	public String getTitle() {
		return title;
	}
}
