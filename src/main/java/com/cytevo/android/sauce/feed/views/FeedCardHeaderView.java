/*
 * Shows a feed card header with a user image and a title, using either a plain title view or a
 * styled one that turns tags into links. updateTitle decides which view is used. For tagged titles
 * it sets the raw text, waits for one layout pass, then calls styleTagsInTitle through
 * applyStyledTitle, because truncation needs the laid-out line count. setTitleMaxLines applies one
 * line limit to both title views.
 */
package com.cytevo.android.sauce.feed.views;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ImageUrls;

import com.cytevo.android.sauce.App;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.permissions.Permission;

import java.util.List;

import logging.Logger2;

import kotlin.ranges.RangesKt;

import kotlin.text.StringsKt;

import app.comments.TagUtils;

import transform.ImageTransformation;

public final class FeedCardHeaderView extends FrameLayout {
    private final String logTag;

    private final ImageView image;
    private final TextView titlePlain;
    private final TextView titleStyled;

    public FeedCardHeaderView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FeedCardHeaderView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.logTag = "FeedCardHeaderView";
        LayoutInflater.from(context).inflate(R.layout.feed_card_header_view, this, true);
        View findViewById = findViewById(R.id.feed_card_header_image);
        this.image = (ImageView) findViewById;
        View findViewById2 = findViewById(R.id.feed_card_header_title_plain);
        this.titlePlain = (TextView) findViewById2;
        View findViewById3 = findViewById(R.id.feed_card_header_title_styled);
        this.titleStyled = (TextView) findViewById3;
    }

    /**
     * Static bridge that lets the layout listener in updateTitle reach the private styling method.
     */
    public static final void applyStyledTitle(FeedCardHeaderView feedCardHeaderView, String str, String str2, List list) {
        feedCardHeaderView.styleTagsInTitle(str, str2, list);
    }

    public static final String getLogTag(FeedCardHeaderView feedCardHeaderView) {
        return feedCardHeaderView.logTag;
    }

    private final void styleTagsInTitle(String str, String str2, List<Permission> list) {
        Logger2.log(this.logTag, "styleTagsInTitle");
        TextView textView = this.titleStyled;
        // Shorten the title to the visible lines and end it with an ellipsis
        if (textView.getMaxLines() > 0 && textView.getLineCount() > textView.getMaxLines()) {
            str = StringsKt.take(str, RangesKt.coerceAtLeast(textView.getLayout().getLineEnd(textView.getMaxLines() - 1) - 2, 0)) + (char) 8230;
        }
        TagUtils tagUtils = TagUtils.instance;
        Context context = textView.getContext();
        // Tags are linkified using the campaign id and permissions passed through from
        // updateTitle.
        textView.setText(tagUtils.linkifyTags(context, str, str2, list));
    }

    public final void setTitleMaxLines(int i) {
        // A negative limit means no limit: -1, for example, becomes Integer.MAX_VALUE on both
        // views.
        if (i < 0) {
            i = Integer.MAX_VALUE;
        }
        this.titlePlain.setMaxLines(i);
        this.titleStyled.setMaxLines(i);
    }

    public final void setUpHeader(String usersId) {
        Logger2.log(this.logTag, "setUpHeader");
        // Loads the user's image through the shared Picasso instance and applies
        // ImageTransformation, showing the profilepic drawable if the load fails.
        App.Companion.getPicasso().load(ImageUrls.getUserImageUrl(usersId)).error(R.drawable.profilepic).transform(new ImageTransformation()).into(this.image);
    }

    public final void updateTitle(final String title, final String campaignId, final List<Permission> permissions) {
        Logger2.log(this.logTag, "updateTitle: " + title);
        // A null title is checked as an empty string. Visibility 8 (GONE) and 0 (VISIBLE) make
        // exactly one of the two title views show.
        boolean hasAnyTag = TagUtils.instance.hasAnyTag(title != null ? title : "");
        this.titlePlain.setVisibility(hasAnyTag ? 8 : 0);
        this.titleStyled.setVisibility(hasAnyTag ? 0 : 8);
        if (hasAnyTag) {
            // One-shot listener: it removes itself on its first callback, so the title is styled
            // once per updateTitle call, after the raw text below has been laid out.
            ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger2.log(FeedCardHeaderView.getLogTag(FeedCardHeaderView.this), "updateTitle#OnGlobalLayoutListener");
                    FeedCardHeaderView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    FeedCardHeaderView feedCardHeaderView = FeedCardHeaderView.this;
                    String str = title;
                    if (str == null) {
                        str = "";
                    }
                    FeedCardHeaderView.applyStyledTitle(feedCardHeaderView, str, campaignId, permissions);
                }
            };
            getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
            // The raw text is set first so the layout pass has lines to count. LinkMovementMethod
            // makes the tag links tappable once they are styled.
            this.titleStyled.setText(title);
            this.titleStyled.setMovementMethod(LinkMovementMethod.getInstance());
            return;
        }
        this.titlePlain.setText(title);
        // The plain view drops any movement method, so it does not handle link taps.
        this.titlePlain.setMovementMethod(null);
    }
}
