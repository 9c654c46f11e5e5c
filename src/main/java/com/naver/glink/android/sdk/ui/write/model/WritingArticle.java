/*
 * Holds the editable state of one article and the rules for showing and checking it. Attachments
 * form one ordered list of images and videos. The typed getters filter that list,
 * getPendingAttachments() picks entries without an upload result, and the row methods slice it
 * into grid rows of columnCount. setWriteInfo() fills an edited article from the server, and the
 * Parcelable methods write and read the same fields in the same order.
 */
package com.naver.glink.android.sdk.ui.write.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.util.StringUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * The article being written: board, title, body, attachments. A new article has articleId 0; menuId is -1 until a board is picked.
 * Attachments show columnCount to a row on the screen.
 */
public class WritingArticle implements Parcelable {
	private final int articleId;
	private int menuId;
	private String subject = "";
	private final Text text = new Text();
	private final List<Attachment> attachments = new ArrayList<>();
	private int columnCount = 2;

	private WritingArticle(int articleId, int menuId) {
		this.articleId = articleId;
		this.menuId = menuId;
	}

	/** A new article to write in board menuId. */
	public static WritingArticle newArticle(int menuId) {
		return new WritingArticle(0, menuId);
	}

	/** Edits an existing article. The board and content are filled when the writing info arrives. */
	public static WritingArticle editArticle(int articleId) {
		return new WritingArticle(articleId, -1);
	}

	public boolean isNew() {
		return articleId == 0;
	}

	public int getArticleId() {
		return articleId;
	}

	public int getMenuId() {
		return menuId;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	/**
	 * For an edited article, fills in the server's board, title, body and already uploaded attachments.
	 */
	public void setWriteInfo(Responses.WriteInfo writeInfo) {
		Responses.WriteInfo.Article saved = writeInfo.article;
		if (isNew() || saved == null) {
			return;
		}
		menuId = saved.menuId;
		subject = saved.subject;
		text.setText(saved.content);
		// Server attachments are appended images first, then videos, each already marked as
		// uploaded so they are not sent again.
		for (String url : saved.images) {
			attachments.add(uploaded(new ImageAttachment(Uri.parse(url)), url));
		}
		for (String url : saved.videos) {
			attachments.add(uploaded(new VideoAttachment(Uri.parse(url)), url));
		}
	}

	private static Attachment uploaded(Attachment attachment, String url) {
		// A null URL leaves the attachment pending; otherwise the URL is wrapped as an
		// UploadedFile upload result.
		if (url != null) {
			Responses.UploadedFile file = new Responses.UploadedFile();
			file.url = url;
			attachment.setUploadResult(file);
		}
		return attachment;
	}

	public List<ImageAttachment> getImageAttachments() {
		List<ImageAttachment> images = new ArrayList<>();
		for (Attachment attachment : attachments) {
			if (attachment instanceof ImageAttachment) {
				images.add((ImageAttachment) attachment);
			}
		}
		return images;
	}

	public List<VideoAttachment> getVideoAttachments() {
		List<VideoAttachment> videos = new ArrayList<>();
		for (Attachment attachment : attachments) {
			if (attachment instanceof VideoAttachment) {
				videos.add((VideoAttachment) attachment);
			}
		}
		return videos;
	}

	public void addAttachment(Attachment attachment) {
		attachments.add(attachment);
	}

	public void removeAttachment(Attachment attachment) {
		// Attachment does not override equals, so this removes the same instance; a missing one is
		// ignored.
		attachments.remove(attachment);
	}

	public void replaceAttachment(ImageAttachment old, ImageAttachment replacement) {
		// Keeps the replacement at the old one's position, and does nothing if the old one is
		// absent.
		int index = attachments.indexOf(old);
		if (index >= 0) {
			attachments.set(index, replacement);
		}
	}

	/** Attachments not uploaded to the server yet. A new list. */
	public List<Attachment> getPendingAttachments() {
		List<Attachment> pending = new ArrayList<>();
		for (Attachment attachment : attachments) {
			if (attachment.uploadResult == null) {
				pending.add(attachment);
			}
		}
		return pending;
	}

	/** The body ({@link Text}) first, then the attachments. */
	public List<Object> getContents() {
		List<Object> contents = new ArrayList<>();
		// The body is always at index 0, so attachment i sits at index i + 1.
		contents.add(text);
		contents.addAll(attachments);
		return contents;
	}

	public int getAttachmentRowCount() {
		// Ceiling division: 5 attachments in 2 columns give (5 + 1) / 2 = 3 rows, and no
		// attachments give 0.
		return (attachments.size() + columnCount - 1) / columnCount;
	}

	public List<Attachment> getAttachmentRow(int row) {
		int start = row * columnCount;
		// Row 2 of 5 attachments in 2 columns spans index 4 up to min(5, 6) = 5, which is one
		// item. Copying detaches the result from the live list, and a row whose start lies past
		// the list size makes subList throw.
		return new ArrayList<>(attachments.subList(start, Math.min(attachments.size(), start + columnCount)));
	}

	/** No title, no body, no attachments. */
	public boolean isEmpty() {
		// The board is not checked, so an article with only a picked board counts as empty.
		return StringUtils.isBlank(subject) && StringUtils.isBlank(text.getText()) && attachments.isEmpty();
	}

	/** Why it cannot be posted, or null if it can. */
	public String getValidationError() {
		// The board is checked before the title, so only the first missing item is reported; the
		// body and attachments are optional.
		if (menuId == -1) {
			return SdkConfig.getString(R.string.write_menu_required);
		}
		if (StringUtils.isBlank(subject)) {
			return SdkConfig.getString(R.string.write_subject_required);
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match createFromParcel field for field.
		dest.writeInt(articleId);
		dest.writeInt(menuId);
		dest.writeString(subject);
		dest.writeString(text.getText());
		dest.writeInt(columnCount);
		dest.writeInt(attachments.size());
		for (Attachment attachment : attachments) {
			dest.writeInt(attachment instanceof VideoAttachment ? 1 : 0);
			dest.writeString(attachment.uri.toString());
			// Only an UploadedFile's URL survives; any other upload result is written as null, so
			// that attachment comes back pending.
			dest.writeString(attachment.uploadResult instanceof Responses.UploadedFile
				? ((Responses.UploadedFile) attachment.uploadResult).url : null);
		}
	}

	public static final Creator<WritingArticle> CREATOR = new Creator<WritingArticle>() {
		@Override
		public WritingArticle createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the first int read is the article id and
			// the second is the board.
			WritingArticle article = new WritingArticle(in.readInt(), in.readInt());
			article.subject = in.readString();
			article.text.setText(in.readString());
			article.columnCount = in.readInt();
			for (int count = in.readInt(); count > 0; count--) {
				// Any flag other than 1 is read as an image.
				boolean video = in.readInt() == 1;
				Uri uri = Uri.parse(in.readString());
				article.attachments.add(uploaded(video ? new VideoAttachment(uri) : new ImageAttachment(uri), in.readString()));
			}
			return article;
		}

		@Override
		public WritingArticle[] newArray(int size) {
			return new WritingArticle[size];
		}
	};
}
