/*
 * Feeds one ListView with three row kinds: a head row, an optional row that loads the older
 * comment page, and comment rows. getItem maps a position by first peeling off the head and then
 * the previous-page row, and only then indexing comments. getCount, getItemViewType, getView and
 * refreshVisibleItems all depend on that same mapping. The screen pushes data in through
 * setArticle, showCommentList, the add and remove methods and the two event methods, and each of
 * these ends in notifyDataSetChanged. Taps on rows go back to the fragment through the two view
 * holders.
 */
package com.naver.glink.android.sdk.ui.article;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.model.ArticleInfo;
import com.naver.glink.android.sdk.api.requests.ArticleLikeRequest;
import com.naver.glink.android.sdk.api.requests.CommentEditRequest.CommentEditResponse;
import com.naver.glink.android.sdk.api.requests.CommentEditRequest.CommentListResponse;
import com.naver.glink.android.sdk.api.requests.CommentEditRequest.CommentListResponse.CommentItem;
import com.naver.glink.android.sdk.api.requests.CommentEditRequest.CommentListResponse.CommentPageInfo;
import com.naver.glink.android.sdk.ui.AlertDialogFragmentView;
import com.naver.glink.android.sdk.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.android.core.api.request.RequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The article screen's list. On top is the article body (the original comment on a reply screen), below it a "previous comments" row
 * when an older page exists, then the comments, oldest first. Row events are passed to the screen (ArticleFragmentView).
 */
public class ArticleAdapter extends BaseAdapter {
	private static final int TYPE_ARTICLE = 0;
	private static final int TYPE_PREVIOUS = 1;
	private static final int TYPE_COMMENT = 2;

	private final Context context;
	private final ArticleFragmentView fragment;
	/**
	 * True on the article screen, where the article is the head row and reply buttons show counts.
	 * False on a reply screen, where the parent comment is the head.
	 */
	private final boolean articleMode;
	/**
	 * Comments of the loaded pages in display order, never including the parent comment.
	 */
	private final List<CommentItem> comments = new ArrayList<>();
	private ArticleInfo article;
	private CommentItem parentComment;
	/**
	 * Paging of the oldest page loaded so far. It stays null until the first comment page arrives,
	 * and while it is null the previous-page row is hidden.
	 */
	private CommentListResponse.PageModel pageModel;
	/**
	 * Whether the member liked the article. It is kept apart from the article and is set only by
	 * like events.
	 */
	private boolean reacted;

	ArticleAdapter(Context context, ArticleFragmentView fragment, boolean articleMode) {
		this.context = context;
		this.fragment = fragment;
		this.articleMode = articleMode;
	}

	void setArticle(ArticleInfo article, Responses.CafeInfoResponse cafeInfo) {
		this.article = article;
		notifyDataSetChanged();
	}

	void setParentComment(CommentItem parentComment) {
		this.parentComment = parentComment;
		notifyDataSetChanged();
	}

	/**
	 * Prepends a page older than the one shown, otherwise replaces the list.
	 */
	void showCommentList(CommentListResponse.CommentListResult result) {
		// Example: page 3 is shown and page 2 arrives. Its comments go in front and pageModel
		// becomes page 2's, so the previous-page row now follows page 2's prevPage. A result for
		// page 3 or later replaces the whole list instead.
		if (pageModel != null && result.pageModel.page < pageModel.page) {
			comments.addAll(0, result.commentList);
		} else {
			comments.clear();
			comments.addAll(result.commentList);
		}
		pageModel = result.pageModel;
		notifyDataSetChanged();
	}

	/** On a reply screen the original comment comes first. */
	List<CommentItem> getComments() {
		// A new list every call, so changing it leaves the adapter's data as it was.
		List<CommentItem> list = new ArrayList<>();
		if (parentComment != null) {
			list.add(parentComment);
		}
		list.addAll(comments);
		return list;
	}

	CommentItem getCommentAt(int position) {
		Object item = getItem(position);
		// Null for the article head and for the previous-page row. A parent comment in the head
		// row does come back as a CommentItem.
		return item instanceof CommentItem ? (CommentItem) item : null;
	}

	void updateComment(CommentItem comment) {
		// Only a comment already shown, or the parent, changes. An unknown commentNo is ignored by
		// replace but still triggers a redraw.
		replace(comment);
		notifyDataSetChanged();
	}

	void addComment(CommentEditResponse response) {
		// A new comment goes to the end, which keeps the oldest-first order.
		comments.add(response.result.comment);
		applyEdit(response);
	}

	void removeComment(CommentEditResponse response) {
		for (int i = 0; i < comments.size(); i++) {
			// Matched by commentNo, and only the first match is removed. When nothing matches, the
			// list stays as it is, but the parent and count are still updated.
			if (comments.get(i).commentNo == response.result.comment.commentNo) {
				comments.remove(i);
				break;
			}
		}
		applyEdit(response);
	}

	/** Takes the comments changed by a reply screen (the original comment's reply count) and the comment count. */
	void applyArticleEvent(ArticleFragmentView.ArticleEvent event) {
		for (CommentItem comment : event.commentList) {
			replace(comment);
		}
		setCount(event.pageInfo);
		notifyDataSetChanged();
	}

	void applyLikeEvent(ArticleLikeRequest.LikeEvent event) {
		if (article != null) {
			// The article may still be null before setArticle. The like state is kept anyway and
			// shows once the article row binds.
			article.likeCount = event.count;
		}
		reacted = event.isReacted;
		notifyDataSetChanged();
	}

	/** Members who liked. */
	void showLikes(final Context context, int articleId) {
		ArticleLikeRequest.likes(articleId).execute(context, new RequestListener<ArticleLikeRequest.LikeResponse>() {
			@Override
			public void onSuccess(@NonNull ArticleLikeRequest.LikeResponse response) {
				ItemsDialogFragmentView.showItems(context, null, context.getString(R.string.like_members), response.members);
			}
		});
	}

	/** Shows a comment cut short in its row in full. */
	void showComment(Context context, CommentItem comment) {
		AlertDialogFragmentView.createConfirmDialog(context, comment.getContent()).show();
	}

	/** Refills the visible rows in place. */
	void refreshVisibleItems(ListView listView, int first, int last) {
		// first and last are adapter positions. Since ListView children hold only visible rows,
		// the child index is position minus first. Positions at or past getCount are skipped when
		// the data has shrunk.
		for (int position = first; position <= last && position < getCount(); position++) {
			View row = listView.getChildAt(position - first);
			// A row is rebound only when its holder type matches the type its position now has, so
			// getView never casts another kind of row's tag.
			if (row != null && row.getTag() != null && getItemViewType(position) == viewTypeOf(row.getTag())) {
				getView(position, row, listView);
			}
		}
	}

	private void applyEdit(CommentEditResponse response) {
		// The edit result may carry the reply's parent comment with its new reply count, which
		// replaces the copy shown.
		if (response.result.parent != null) {
			replace(response.result.parent);
		}
		setCount(response.result.count);
		notifyDataSetChanged();
	}

	private void replace(CommentItem comment) {
		// The head parent comment is checked first, and on a match the list is not searched.
		if (parentComment != null && parentComment.commentNo == comment.commentNo) {
			parentComment = comment;
			return;
		}
		for (int i = 0; i < comments.size(); i++) {
			if (comments.get(i).commentNo == comment.commentNo) {
				comments.set(i, comment);
				return;
			}
		}
	}

	private void setCount(CommentPageInfo count) {
		// A null count, or no article yet, leaves the shown comment count unchanged.
		if (article != null && count != null) {
			article.commentCount = count.total;
		}
	}

	private Object head() {
		// getItem returns this as position 0. A null head means no head row at all.
		return articleMode ? article : parentComment;
	}

	private boolean hasPreviousPage() {
		// A prevPage of 0 or less means there is no older page, so no row is shown for it.
		return pageModel != null && pageModel.prevPage > 0;
	}

	@Override
	public int getCount() {
		// Example: the article is set, prevPage is 2 and five comments are loaded, giving 1 + 1 +
		// 5 = 7 rows.
		return (head() == null ? 0 : 1) + (hasPreviousPage() ? 1 : 0) + comments.size();
	}

	@Override
	public Object getItem(int position) {
		if (head() != null) {
			if (position == 0) {
				return head();
			}
			// Each skipped row shifts the position. With the example above, position 2 loses one
			// step for the head and one for the previous row, and becomes comments index 0.
			position--;
		}
		if (hasPreviousPage()) {
			if (position == 0) {
				return pageModel;
			}
			position--;
		}
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover the three TYPE_ values, which run from 0 to 2 as ListView requires.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		// The pageModel row is neither class, so it falls to TYPE_PREVIOUS. A parent comment head
		// is a CommentItem and uses the comment layout.
		return item instanceof ArticleInfo ? TYPE_ARTICLE : item instanceof CommentItem ? TYPE_COMMENT : TYPE_PREVIOUS;
	}

	private static int viewTypeOf(Object holder) {
		// The previous-page row's tag is the Integer TYPE_PREVIOUS, which reaches the last case.
		return holder instanceof ArticleViewHolder ? TYPE_ARTICLE : holder instanceof CommentViewHolder ? TYPE_COMMENT : TYPE_PREVIOUS;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView hands back a convertView only of the same view type, so each branch can cast
		// the tag it set when inflating.
		LayoutInflater inflater = LayoutInflater.from(context);
		switch (getItemViewType(position)) {
			case TYPE_ARTICLE:
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_article, parent, false);
					convertView.setTag(new ArticleViewHolder(convertView));
				}
				((ArticleViewHolder) convertView.getTag()).bind(article);
				return convertView;
			case TYPE_COMMENT:
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_comment, parent, false);
					convertView.setTag(new CommentViewHolder(convertView));
				}
				((CommentViewHolder) convertView.getTag()).bind((CommentItem) getItem(position), position);
				return convertView;
			default:
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_comment_previous, parent, false);
					// The previous-page row needs no holder, and its tag only marks its type for
					// viewTypeOf.
					convertView.setTag(TYPE_PREVIOUS);
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// pageModel is read at tap time, so the row always loads the prevPage
							// of the oldest page loaded by then.
							fragment.reloadCommentPage(pageModel.prevPage, pageModel.prevPage);
						}
					});
				}
				return convertView;
		}
	}

	private static String formatDate(long time) {
		// Builds a new formatter on each call. The pattern is year.month.day hour:minute on a
		// 24-hour clock in the Korean locale, and time is in milliseconds.
		return new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.KOREA).format(new Date(time));
	}

	private class ArticleViewHolder {
		final TextView subject;
		final TextView writer;
		final ImageView writerLevel;
		final TextView date;
		final TextView content;
		final TextView like;
		final TextView likeCount;
		final TextView commentCount;

		ArticleViewHolder(View view) {
			subject = (TextView) view.findViewById(R.id.article_subject);
			writer = (TextView) view.findViewById(R.id.article_writer);
			writerLevel = (ImageView) view.findViewById(R.id.article_writer_level);
			date = (TextView) view.findViewById(R.id.article_date);
			content = (TextView) view.findViewById(R.id.article_content);
			like = (TextView) view.findViewById(R.id.article_like);
			likeCount = (TextView) view.findViewById(R.id.article_like_count);
			commentCount = (TextView) view.findViewById(R.id.article_comment_count);
			// These listeners read the adapter's article field when tapped, so they act on the
			// current article rather than the one first bound.
			writer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.openProfile(article.writerId, article.isWriter);
				}
			});
			like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.onLikeClick();
				}
			});
			likeCount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.showArticleLikeList();
				}
			});
			view.findViewById(R.id.article_more).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.showArticleMenu(v);
				}
			});
		}

		void bind(ArticleInfo article) {
			subject.setText(article.subject);
			writer.setText(article.writerName);
			ArticleFragmentView.setStaffIconResource(writerLevel, article.writerLevel);
			date.setText(formatDate(article.writeDate));
			content.setText(article.content);
			// The like button's selected state comes from reacted, not from a field of the
			// article.
			like.setSelected(reacted);
			likeCount.setText(String.valueOf(article.likeCount));
			// Both counts reflect updates made by applyLikeEvent and setCount, because bind reads
			// the fields again.
			commentCount.setText(context.getString(R.string.comment_count, article.commentCount));
		}
	}

	/**
	 * One comment row. When the list drops the row, {@link #recycle()} lets go of the comment, so a dropped row never acts on an old one.
	 */
	class CommentViewHolder {
		final View view;
		final TextView writer;
		final ImageView writerLevel;
		final TextView date;
		final TextView content;
		final TextView reply;
		final View more;
		CommentItem comment;
		int position;

		CommentViewHolder(View view) {
			this.view = view;
			writer = (TextView) view.findViewById(R.id.comment_writer);
			writerLevel = (ImageView) view.findViewById(R.id.comment_writer_level);
			date = (TextView) view.findViewById(R.id.comment_date);
			content = (TextView) view.findViewById(R.id.comment_content);
			reply = (TextView) view.findViewById(R.id.comment_reply);
			more = view.findViewById(R.id.comment_more);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// comment is null after recycle, so taps on a dropped row do nothing.
					if (comment != null) {
						// The position passed is the adapter position recorded at the last bind.
						fragment.openCommentByPosition(position, false);
					}
				}
			});
			writer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (comment != null) {
						fragment.openProfile(comment.getUserId(), false);
					}
				}
			});
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (comment != null) {
						fragment.showComment(comment);
					}
				}
			});
			reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (comment != null) {
						fragment.openComment(comment, true);
					}
				}
			});
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (comment != null) {
						fragment.showCommentMenu(v, comment);
					}
				}
			});
		}

		void bind(CommentItem comment, int position) {
			this.comment = comment;
			this.position = position;
			// The comment whose number matches the fragment's parent comment gets a different
			// background.
			boolean isParent = comment.commentNo == fragment.getParentCommentNo();
			view.setBackgroundColor(ContextCompat.getColor(context, isParent ? R.color.white1 : R.color.white2));
			writer.setText(comment.getUserName());
			ArticleFragmentView.setStaffIconResource(writerLevel, comment.memberLevel);
			date.setText(formatDate(comment.writeDate));
			// A reply addressed to a member shows as "@" plus the name, a space, and then the
			// content.
			content.setText(comment.targetUserName == null ? comment.getContent() : "@" + comment.targetUserName + " " + comment.getContent());
			// The reply count on the article screen, or a plain reply label on a reply screen.
			reply.setText(articleMode ? context.getString(R.string.reply_count, comment.replyCount) : context.getString(R.string.reply));
			// The more menu shows only on comments the member wrote.
			more.setVisibility(comment.isWriter ? View.VISIBLE : View.GONE);
		}

		void recycle() {
			comment = null;
		}
	}
}
