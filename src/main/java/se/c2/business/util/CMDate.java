package se.c2.business.util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An application date: milliseconds, with its display and SQL forms.
 */
public class CMDate implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long time;

	public CMDate(long millis) {
		this.time = millis;
	}

	public long getTime() {
		return time;
	}

	/** The date as yyyy-MM-dd. */
	public String displayDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	public java.sql.Date getJavaSqlDate() {
		return new java.sql.Date(time);
	}
}
