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
 * 쓰고 있는 글: 게시판, 제목, 본문, 첨부. 새 글은 articleId 가 0 이고, 게시판을 고르지 않았으면 menuId 가 -1 이다.
 * 첨부는 화면에서 columnCount 개씩 한 줄로 보인다.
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

	/** menuId 게시판에 쓸 새 글. */
	public static WritingArticle newArticle(int menuId) {
		return new WritingArticle(0, menuId);
	}

	/** 이미 있는 글을 고친다. 게시판과 내용은 글쓰기 정보가 오면 채운다. */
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
	 * 고치는 글이면 서버에 있는 게시판, 제목, 본문과 이미 올라간 첨부로 채운다.
	 */
	public void setWriteInfo(Responses.WriteInfo writeInfo) {
		Responses.WriteInfo.Article saved = writeInfo.article;
		if (isNew() || saved == null) {
			return;
		}
		menuId = saved.menuId;
		subject = saved.subject;
		text.setText(saved.content);
		for (String url : saved.images) {
			attachments.add(uploaded(new ImageAttachment(Uri.parse(url)), url));
		}
		for (String url : saved.videos) {
			attachments.add(uploaded(new VideoAttachment(Uri.parse(url)), url));
		}
	}

	private static Attachment uploaded(Attachment attachment, String url) {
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
		attachments.remove(attachment);
	}

	public void replaceAttachment(ImageAttachment old, ImageAttachment replacement) {
		int index = attachments.indexOf(old);
		if (index >= 0) {
			attachments.set(index, replacement);
		}
	}

	/** 아직 서버에 올리지 않은 첨부. 새 목록이다. */
	public List<Attachment> getPendingAttachments() {
		List<Attachment> pending = new ArrayList<>();
		for (Attachment attachment : attachments) {
			if (attachment.uploadResult == null) {
				pending.add(attachment);
			}
		}
		return pending;
	}

	/** 본문({@link Text})이 먼저, 그 뒤로 첨부들. */
	public List<Object> getContents() {
		List<Object> contents = new ArrayList<>();
		contents.add(text);
		contents.addAll(attachments);
		return contents;
	}

	public int getAttachmentRowCount() {
		return (attachments.size() + columnCount - 1) / columnCount;
	}

	public List<Attachment> getAttachmentRow(int row) {
		int start = row * columnCount;
		return new ArrayList<>(attachments.subList(start, Math.min(attachments.size(), start + columnCount)));
	}

	/** 제목도 본문도 첨부도 없다. */
	public boolean isEmpty() {
		return StringUtils.isBlank(subject) && StringUtils.isBlank(text.getText()) && attachments.isEmpty();
	}

	/** 등록할 수 없는 까닭, 등록할 수 있으면 null. */
	public String getValidationError() {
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
		dest.writeInt(articleId);
		dest.writeInt(menuId);
		dest.writeString(subject);
		dest.writeString(text.getText());
		dest.writeInt(columnCount);
		dest.writeInt(attachments.size());
		for (Attachment attachment : attachments) {
			dest.writeInt(attachment instanceof VideoAttachment ? 1 : 0);
			dest.writeString(attachment.uri.toString());
			dest.writeString(attachment.uploadResult instanceof Responses.UploadedFile
				? ((Responses.UploadedFile) attachment.uploadResult).url : null);
		}
	}

	public static final Creator<WritingArticle> CREATOR = new Creator<WritingArticle>() {
		@Override
		public WritingArticle createFromParcel(Parcel in) {
			WritingArticle article = new WritingArticle(in.readInt(), in.readInt());
			article.subject = in.readString();
			article.text.setText(in.readString());
			article.columnCount = in.readInt();
			for (int count = in.readInt(); count > 0; count--) {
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
