/*
 * Stores one notice both as a parsed JSON value and as an ORMLite table row: parseFromJson fills
 * the text, object id and object type, while the database generates the integer id. equals and
 * hashCode look only at the three text fields, so two notices with the same text fields but
 * different row ids compare equal.
 */
package com.eltatec.meishi.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.eltatec.meishi.net.JsonModel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class Notice implements JsonModel, Serializable {
	private static final int HASH = 37;
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private String notice;
	@DatabaseField
	private String noticeId;
	@DatabaseField
	private String noticeType;

	public boolean equals(final Object obj) {
		if (obj instanceof Notice) {
			final Notice info = (Notice) obj;
			// Each guard returns false when this object's field is null but the other's is set;
			// after the guards, the three strings must match exactly.
			return (notice != null || info.notice == null)
					&& (noticeId != null || info.noticeId == null)
					&& (noticeType != null || info.noticeType == null)
					&& notice.equals(info.notice)
					&& noticeId.equals(info.noticeId)
					&& noticeType.equals(info.noticeType);
		}
		return false;
	}

	public Integer getId() {
		return this.id;
	}

	public String getNotice() {
		return this.notice;
	}

	public String getNoticeId() {
		return this.noticeId;
	}

	public String getNoticeType() {
		return this.noticeType;
	}

	public int hashCode() {
		// Worked example: notice "a" (97), type "b" (98) and id "c" (99) give 37*97+98 = 3687,
		// then 37*3687+99 = 136518. A null type or id is skipped rather than mixed in.
		int result = notice.hashCode();
		if (noticeType != null) {
			result = HASH * result + noticeType.hashCode();
		}
		if (noticeId != null) {
			result = HASH * result + noticeId.hashCode();
		}
		return result;
	}

	public Notice newObject() {
		return new Notice();
	}

	public void parseFromJson(final JSONObject json) throws JSONException {
		this.setNotice(json.getString("content"));
		this.setNoticeId(json.getString("object_id"));
		this.setNoticeType(json.getString("object_type"));
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public void setNoticeId(String id) {
		this.noticeId = id;
	}

	public void setNoticeType(String type) {
		this.noticeType = type;
	}

	public String toString() {
		return notice;
	}
}
