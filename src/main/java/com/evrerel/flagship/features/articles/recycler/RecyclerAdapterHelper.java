/*
 * Turns article items into styled text blocks and layout settings for a RecyclerView-based article
 * screen. The constructor resolves every text style, color and size from the theme once, so later
 * calls reuse plain resource ids. The static table maps each item model class to an integer view
 * type. Callers append text to the shared textBuilder and record its kind and start in
 * textBlockInfo, then call flushTextBlock, which styles that run and moves the whole builder out
 * as one immutable block. The other methods build captions, inline headers and links, detect
 * heading tags, and size media containers.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.QuoteSpan;
import android.text.style.URLSpan;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel;
import com.evrerel.flagship.features.articles.models.ArticleARModelItem;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.AuthorInfoModel;
import com.evrerel.flagship.features.articles.models.BylineModel;
import com.evrerel.flagship.features.articles.models.DateModel;
import com.evrerel.flagship.features.articles.models.DeckModel;
import com.evrerel.flagship.features.articles.models.EmbedModel;
import com.evrerel.flagship.features.articles.models.GalleryParentItem;
import com.evrerel.flagship.features.articles.models.GalleryTitleModel;
import com.evrerel.flagship.features.articles.models.InlineAdItem;
import com.evrerel.flagship.features.articles.models.InlinePlayableMediaContentItem;
import com.evrerel.flagship.features.articles.models.InstagramPlayableItem;
import com.evrerel.flagship.features.articles.models.InterstitialLinkModel;
import com.evrerel.flagship.features.articles.models.KickerModel;
import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.models.OlympicsMedalsModel;
import com.evrerel.flagship.features.articles.models.PlayableMediaItem;
import com.evrerel.flagship.features.articles.models.PullQuoteItem;
import com.evrerel.flagship.features.articles.models.QuoteItem;
import com.evrerel.flagship.features.articles.models.SponsorModel;
import com.evrerel.flagship.features.articles.models.TableModel;
import com.evrerel.flagship.features.articles.models.TextBlockInfo;
import com.evrerel.flagship.features.articles.models.TextItem;
import com.evrerel.flagship.features.articles.models.TextList;
import com.evrerel.flagship.features.articles.models.TitleModel;
import com.evrerel.flagship.features.articles.models.TwitterItem;
import com.evrerel.flagship.features.articles.recycler.holders.CloseGalleryButtonBinder;
import com.evrerel.text.BlockquoteSpan;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.ProportionalLayout;
import com.washingtonpost.android.articles.R;
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;
import com.washingtonpost.android.volley.toolbox.NetworkAnimatedImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds per-article state (open gallery, listeners, the current article) next to theme values that
 * are fixed at construction, so a single instance serves all the item bindings of one adapter.
 */
public class RecyclerAdapterHelper {
  /**
   * Static and shared by every instance; it stores CustomHolderFactory objects keyed by int.
   */
  public static final SparseArray<CustomHolderFactory> holderCache = new SparseArray<>();
  // Maps article item classes to their recycler view types.
  public static final HashMap<Class<?>, Integer> itemTypes = new HashMap<>();
  public boolean galleryOpen;
  public ArticleModel article;
  public EmbeddedGalleryClick embeddedGalleryClickListener;
  public GalleryBarVisibilityListener galleryBarVisibilityListener;
  public GalleryParentItem galleryParent;
  public CloseGalleryButtonBinder closeGalleryButtonBinder;
  public ArticleItemsClickProvider clickProvider;
  /**
   * Describes the text run now being collected in textBuilder: its block type and the offset where
   * it starts. flushTextBlock reads it and resets it.
   */
  public final TextBlockInfo textBlockInfo = new TextBlockInfo();
  /**
   * Text is collected here across calls and emptied only by flushTextBlock, so one builder may
   * hold several runs before a flush.
   */
  public final SpannableStringBuilder textBuilder = new SpannableStringBuilder();
  /**
   * Last result of detectHeadingTag, kept so later code can read it without passing the HTML
   * again.
   */
  public CharSequence headingTag = "";
  public final Context context;
  public final AnimatedImageLoader imageLoader;
  public final boolean isCompact;
  public final int articleTextStyle;
  public final int header1Style;
  public final int header2Style;
  public final int header3Style;
  public final int header4Style;
  public final int header5Style;
  public final int header6Style;
  public final int footerStyle;
  public final int introStyle;
  public final int letterStyle;
  public final int linkStyle;
  public final int inlineHeaderStyle;
  public final int pullQuoteStyle;
  public final int pullQuoteCaptionStyle;
  public final int imageCaptionStyle;
  public final int imageCaptionPrependStyle;
  public final int bylineStyle;
  public final int datelineStyle;
  public final int headlineStyle;
  public final int sponsorStyle;
  public final int blockquoteMarginColor;
  public final int blockquoteMarginColorSize;
  public final int blockquoteMarginGapSize;
  public final int kickerStyle;
  public final int kickerStoryTypeStyle;
  public final int blockQuoteStyle;
  public final int galleryImageCaptionStyle;
  public final float textSizePx;
  public final float textScale;
  public final float headlineTextSizePx;
  public final float headlineScale;

  /**
   * Reads the ArticleStyle attributes from styleRes through the context theme. Each getResourceId
   * falls back to a built-in style, color or dimension when the theme leaves that attribute unset.
   * The color and the two margin sizes are turned into concrete values right away, while the other
   * styles are kept as resource ids.
   */
  public RecyclerAdapterHelper(Context context, AnimatedImageLoader imageLoader, int styleRes, boolean compact) {
    this.context = context;
    this.imageLoader = imageLoader;
    this.isCompact = compact;
    Resources.Theme theme = context.getTheme();
    int[] styleAttrs = R.styleable.ArticleStyle;
    // Every TypedArray here is recycled in a finally block, so an exception thrown while reading
    // still returns the array to the pool.
    TypedArray typedArray = theme.obtainStyledAttributes(styleRes, styleAttrs);
    try {
      this.articleTextStyle = typedArray.getResourceId(31, com.santarosapressdemocrat.android.prod.R.style.ArticleText);
      typedArray.getResourceId(32, com.santarosapressdemocrat.android.prod.R.style.ArticleText_Subhead);
      this.header1Style = typedArray.getResourceId(8, com.santarosapressdemocrat.android.prod.R.style.ArticleHeader1);
      this.header2Style = typedArray.getResourceId(9, com.santarosapressdemocrat.android.prod.R.style.ArticleHeader2);
      this.header3Style = typedArray.getResourceId(10, com.santarosapressdemocrat.android.prod.R.style.ArticleHeader3);
      this.header4Style = typedArray.getResourceId(11, com.santarosapressdemocrat.android.prod.R.style.ArticleHeader4);
      this.header5Style = typedArray.getResourceId(12, com.santarosapressdemocrat.android.prod.R.style.ArticleHeader5);
      this.header6Style = typedArray.getResourceId(13, com.santarosapressdemocrat.android.prod.R.style.ArticleHeader6);
      this.footerStyle = typedArray.getResourceId(27, com.santarosapressdemocrat.android.prod.R.style.ArticleText_Footer);
      this.introStyle = typedArray.getResourceId(28, com.santarosapressdemocrat.android.prod.R.style.ArticleText_Intro);
      this.letterStyle = typedArray.getResourceId(29, com.santarosapressdemocrat.android.prod.R.style.ArticleText_Letter);
      this.linkStyle = typedArray.getResourceId(30, com.santarosapressdemocrat.android.prod.R.style.ArticleText_Link);
      this.inlineHeaderStyle = typedArray.getResourceId(18, com.santarosapressdemocrat.android.prod.R.style.ArticleText_InlineHeader);
      this.pullQuoteStyle = typedArray.getResourceId(24, com.santarosapressdemocrat.android.prod.R.style.ArticleText_PullQuote);
      this.pullQuoteCaptionStyle = typedArray.getResourceId(23, com.santarosapressdemocrat.android.prod.R.style.ArticleText_PullQuote_Caption);
      this.imageCaptionStyle = typedArray.getResourceId(16, com.santarosapressdemocrat.android.prod.R.style.ArticleText_ImageCaption);
      this.imageCaptionPrependStyle = typedArray.getResourceId(15, com.santarosapressdemocrat.android.prod.R.style.ArticleText_ImageCaption_Prepend);
      typedArray.getResourceId(17, com.santarosapressdemocrat.android.prod.R.style.ArticleText_ImageCredit);
      this.bylineStyle = typedArray.getResourceId(4, com.santarosapressdemocrat.android.prod.R.style.ArticleText_Byline);
      this.datelineStyle = typedArray.getResourceId(5, com.santarosapressdemocrat.android.prod.R.style.ArticleText_Dateline);
      this.headlineStyle = typedArray.getResourceId(14, com.santarosapressdemocrat.android.prod.R.style.ArticleText_Headline);
      this.sponsorStyle = typedArray.getResourceId(25, com.santarosapressdemocrat.android.prod.R.style.ArticleText_Sponsor);
      this.blockquoteMarginColor = context.getColor(typedArray.getResourceId(1, com.santarosapressdemocrat.android.prod.R.color.article_text_blockquote_margin_color));
      this.blockquoteMarginColorSize = context.getResources().getDimensionPixelSize(typedArray.getResourceId(2, com.santarosapressdemocrat.android.prod.R.dimen.article_text_blockquote_margin_color_size));
      this.blockquoteMarginGapSize = context.getResources().getDimensionPixelSize(typedArray.getResourceId(3, com.santarosapressdemocrat.android.prod.R.dimen.article_text_blockquote_margin_gap_size));
      this.kickerStyle = typedArray.getResourceId(19, com.santarosapressdemocrat.android.prod.R.style.ArticleText_Kicker);
      this.kickerStoryTypeStyle = typedArray.getResourceId(26, com.santarosapressdemocrat.android.prod.R.style.ArticleText_Kicker_StoryType);
      typedArray.getResourceId(6, com.santarosapressdemocrat.android.prod.R.style.ArticleText_Deck);
      typedArray.getResourceId(7, com.santarosapressdemocrat.android.prod.R.style.ArticleText_GalleryTitle);
      typedArray.getResourceId(33, com.santarosapressdemocrat.android.prod.R.style.ArticleVideoCaption);
      this.blockQuoteStyle = typedArray.getResourceId(0, com.santarosapressdemocrat.android.prod.R.style.ArticleText_BlockQuote);
      this.galleryImageCaptionStyle = typedArray.getResourceId(22, com.santarosapressdemocrat.android.prod.R.style.ArticleText_ImageCaption);
    } finally {
      typedArray.recycle();
    }
    // A second pass reads the same styleable from the article text style itself, to pick up its
    // text size and scale. Defaults are 0 px and a scale of 1.0 when the style does not set them.
    TypedArray textArray = context.obtainStyledAttributes(this.articleTextStyle, styleAttrs);
    try {
      this.textSizePx = textArray.getDimensionPixelSize(20, 0);
      this.textScale = textArray.getFloat(21, 1.0F);
    } finally {
      textArray.recycle();
    }
    // Same lookup on the headline style; headlineStyle has to be assigned above before it can be
    // used here.
    TypedArray headlineArray = context.obtainStyledAttributes(this.headlineStyle, styleAttrs);
    try {
      this.headlineTextSizePx = headlineArray.getDimensionPixelSize(20, 0);
      this.headlineScale = headlineArray.getFloat(21, 1.0F);
    } finally {
      headlineArray.recycle();
    }
  }

  /**
   * Builds a label from a position and a suffix; for example formatPosition(3, "img") returns
   * "pos: 3::img".
   */
  public static String formatPosition(int position, String suffix) {
    return "pos: " + position + "::" + suffix;
  }

  static {
    // Filled once when the class loads. Several classes share a view type: PlayableMediaItem and
    // InlinePlayableMediaContentItem both map to 5, and GalleryParentItem and MediaItem both map
    // to 9. Class keys match only on the exact class, so a subclass needs its own entry to be
    // found.
    itemTypes.put(PullQuoteItem.class, 8);
    itemTypes.put(TextItem.class, 3);
    itemTypes.put(InstagramPlayableItem.class, 6);
    itemTypes.put(TwitterItem.class, 7);
    itemTypes.put(PlayableMediaItem.class, 5);
    itemTypes.put(InlinePlayableMediaContentItem.class, 5);
    itemTypes.put(GalleryParentItem.class, 9);
    itemTypes.put(MediaItem.class, 9);
    itemTypes.put(TextList.class, 10);
    itemTypes.put(BylineModel.class, 12);
    itemTypes.put(DateModel.class, 17);
    itemTypes.put(AuthorInfoModel.class, 13);
    itemTypes.put(InlineAdItem.class, 11);
    itemTypes.put(KickerModel.class, 15);
    itemTypes.put(TitleModel.class, 14);
    itemTypes.put(SponsorModel.class, 23);
    itemTypes.put(DeckModel.class, 16);
    itemTypes.put(GalleryTitleModel.class, 20);
    itemTypes.put(ArticleARModelItem.class, 18);
    itemTypes.put(OlympicsMedalsModel.class, 19);
    itemTypes.put(InterstitialLinkModel.class, 21);
    itemTypes.put(QuoteItem.class, 22);
    itemTypes.put(EmbedModel.class, 24);
    itemTypes.put(TableModel.class, 25);
    itemTypes.put(LiveBlogModel.class, 26);
  }

  /**
   * Lowercases only the text, so tag must be given in lowercase. "<H2 class=x>Title</H2>" with
   * "h2" returns true, while a null text returns false. Only the opening prefix "<h2" is checked,
   * which lets attributes through.
   */
  public static boolean isWrappedInTag(String text, String tag) {
    return (text != null && text.toLowerCase().startsWith("<" + tag) && text.toLowerCase().endsWith("</" + tag + ">"));
  }

  /**
   * Does nothing while the builder is empty. Otherwise it styles the current run from
   * textBlockInfo.start to the end, wraps the whole builder (earlier runs included) in a new
   * SpannableString, and adds it to blocks.
   */
  public final void flushTextBlock(ArrayList blocks) {
    SpannableStringBuilder builder = this.textBuilder;
    if (builder.length() > 0) {
      TextBlockInfo textBlockInfo = this.textBlockInfo;
      // When start has already reached the builder's end, no style is applied and textBlockInfo is
      // left as it was, but the text is still flushed.
      if (textBlockInfo.start < builder.length()) {
        int style = this.articleTextStyle;
        // "paragraph" keeps articleTextStyle. "extra" and "trailer" use footerStyle, "intro" and
        // "letter" use their own styles, and "blockquote" keeps the body style plus a margin bar.
        if (!"paragraph".equals(textBlockInfo.type)) {
          if (!"extra".equals(textBlockInfo.type) && !"trailer".equals(textBlockInfo.type)) {
            if ("intro".equals(textBlockInfo.type)) {
              style = this.introStyle;
            } else if ("letter".equals(textBlockInfo.type)) {
              style = this.letterStyle;
            } else if ("blockquote".equals(textBlockInfo.type)) {
              // The bar spans only the current run, drawn with the color and sizes resolved in the
              // constructor.
              builder.setSpan(new BlockquoteSpan(this.blockquoteMarginColorSize, this.blockquoteMarginGapSize, this.blockquoteMarginColor), textBlockInfo.start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
              // Covers every other type, null included, and removes QuoteSpans from the whole
              // builder, not just the current run.
              QuoteSpan[] quoteSpans = builder.getSpans(0, builder.length(), QuoteSpan.class);
              for (QuoteSpan quoteSpan : quoteSpans) {
                builder.removeSpan(quoteSpan);
              }
            }
          } else {
            style = this.footerStyle;
          }
        }
        // Runs for every type, so a blockquote run gets both the BlockquoteSpan and the body text
        // appearance.
        builder.setSpan(new WpTextAppearanceSpan(this.context, style), textBlockInfo.start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Resetting here means a run that the caller does not mark again is treated as null type,
        // starting at offset 0.
        textBlockInfo.type = null;
        textBlockInfo.start = 0;
      }
      // Copied before clear() so the block keeps its text and spans once the shared builder is
      // reused.
      SpannableString localSpanned = new SpannableString(builder);
      builder.clear();
      // INCLUSIVE_INCLUSIVE flags here differ from the EXCLUSIVE flags used elsewhere in this
      // class.
      localSpanned.setSpan(new GlobalFontAdjustmentSpan(), 0, localSpanned.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      blocks.add(localSpanned);
    }
  }

  /**
   * Returns null when the caption is null or empty and prefix is null. Caption "A dog" with prefix
   * "Photo" gives "Photo A dog": the prepend style covers 0..5 and the caption style stays on "A
   * dog".
   */
  public final SpannableStringBuilder buildCaptionText(CharSequence caption, String prefix) {
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
    Context context = this.context;
    if (caption != null && caption.length() > 0) {
      int start = spannableStringBuilder.length();
      spannableStringBuilder.append(caption);
      spannableStringBuilder.setSpan(new WpTextAppearanceSpan(context, this.imageCaptionStyle), start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    // The caption span uses EXCLUSIVE_EXCLUSIVE flags, so inserting at offset 0 pushes it right
    // instead of stretching it over the prefix. A prefix with no caption leaves a trailing space,
    // e.g. "Photo ".
    if (prefix != null) {
      spannableStringBuilder.insert(0, " ");
      spannableStringBuilder.insert(0, prefix);
      spannableStringBuilder.setSpan(new WpTextAppearanceSpan(context, this.imageCaptionPrependStyle), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    // An empty string prefix still inserts the space, so only a null prefix can reach this null
    // return.
    if (spannableStringBuilder.length() == 0)
      return null;
    spannableStringBuilder.setSpan(new GlobalFontAdjustmentSpan(), 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // Any URLSpans the caption carried in as a Spanned are swapped for in-app link spans with the
    // link style.
    URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), URLSpan.class);
    if (urlSpans != null)
      for (URLSpan urlSpan : urlSpans) {
        replaceUrlSpan(spannableStringBuilder, urlSpan);
      }
    return spannableStringBuilder;
  }

  /**
   * Returns an empty builder, never null, for null or empty text; otherwise the whole text gets
   * the inline header style and font adjustment.
   */
  public final SpannableStringBuilder buildInlineHeaderText(String text) {
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
    if (TextUtils.isEmpty(text))
      return spannableStringBuilder;
    spannableStringBuilder.append(text);
    WpTextAppearanceSpan wpTextAppearanceSpan = new WpTextAppearanceSpan(this.context, this.inlineHeaderStyle);
    spannableStringBuilder.setSpan(wpTextAppearanceSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableStringBuilder.setSpan(new GlobalFontAdjustmentSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spannableStringBuilder;
  }

  /**
   * Works on trimmed HTML but checks "<h" or "<H" first as a cheap filter. "<h3>Sub</h3>" sets and
   * returns "<h3>", while "<hr>" or text with no matching closing tag resets the field to "".
   */
  public final CharSequence detectHeadingTag(String html) {
    if (html != null && (html.contains("<h") || html.contains("<H"))) {
      html = html.trim();
      if (isWrappedInTag(html, "h1")) {
        this.headingTag = "<h1>";
      } else if (isWrappedInTag(html, "h2")) {
        this.headingTag = "<h2>";
      } else if (isWrappedInTag(html, "h3")) {
        this.headingTag = "<h3>";
      } else if (isWrappedInTag(html, "h4")) {
        this.headingTag = "<h4>";
      } else if (isWrappedInTag(html, "h5")) {
        this.headingTag = "<h5>";
      } else if (isWrappedInTag(html, "h6")) {
        this.headingTag = "<h6>";
      } else {
        this.headingTag = "";
      }
    } else {
      this.headingTag = "";
    }
    return this.headingTag;
  }

  /**
   * Reads android:textAllCaps from the given style and returns false when the style does not set
   * it.
   */
  public final boolean isAllCaps(int styleRes) {
    TypedArray typedArray = null;
    boolean allCaps;
    try {
      typedArray = this.context.obtainStyledAttributes(styleRes, new int[] { android.R.attr.textAllCaps });
      allCaps = typedArray.getBoolean(0, false);
    } finally {
      if (typedArray != null)
        typedArray.recycle();
    }
    return allCaps;
  }

  /**
   * Works on a copy of text, so the caller's spans stay unchanged; each URLSpan in the copy is
   * replaced through replaceUrlSpan.
   */
  public final SpannableStringBuilder linkifyUrls(CharSequence text) {
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
    URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, text.length(), URLSpan.class);
    if (urlSpans != null)
      for (URLSpan urlSpan : urlSpans) {
        replaceUrlSpan(spannableStringBuilder, urlSpan);
      }
    return spannableStringBuilder;
  }

  // Swaps a plain URLSpan for the in-app link span and applies the link text style.
  public final void replaceUrlSpan(SpannableStringBuilder builder, URLSpan urlSpan) {
    // Range and flags are read before removeSpan, because after removal the builder no longer
    // reports them for this span.
    int spanStart = builder.getSpanStart(urlSpan);
    int spanEnd = builder.getSpanEnd(urlSpan);
    int spanFlags = builder.getSpanFlags(urlSpan);
    String url = urlSpan.getURL();
    // The new span gets this helper along with the URL, so a tap can reach the helper's state,
    // such as its listeners.
    EmbeddedUrlSpan embeddedUrlSpan = new EmbeddedUrlSpan(this, url);
    builder.removeSpan(urlSpan);
    builder.setSpan(embeddedUrlSpan, spanStart, spanEnd, spanFlags);
    builder.setSpan(new WpTextAppearanceSpan(this.context, this.linkStyle), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  /**
   * Null or non-positive sizes give a ratio of 0. For example, width 1600 and height 900 give 1600
   * / 900 ≈ 1.78.
   */
  public final void applyMediaAspectRatio(Integer width, Integer height, ProportionalLayout container) {
    float f;
    NetworkAnimatedImageView imageView = (NetworkAnimatedImageView) container.findViewById(com.santarosapressdemocrat.android.prod.R.id.article_media_image);
    if (width == null) {
      width = 0;
    }
    if (height == null) {
      height = 0;
    }
    if (width > 0 && height > 0) {
      f = (float) width / height;
    } else {
      f = 0.0F;
    }
    // On large screens the layout wraps the image instead of keeping a fixed ratio
    int screenSize = this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    // Sizes from SCREENLAYOUT_SIZE_LARGE up, which includes XLARGE.
    if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
      container.setAspectRatio(0.0F);
      container.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
      container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
      container.requestLayout();
    } else {
      // Below the large size class the container keeps the computed ratio, or 0 when the size was
      // unknown.
      container.setAspectRatio(f);
    }
    // The load listener is attached in both branches so the container can react when the image
    // bitmap loads.
    imageView.setBitmapLoadListener(new MediaBitmapLoadListener(container));
  }

  /**
   * Declares no members; holderCache stores its instances under int keys.
   */
  public interface CustomHolderFactory {
  }

  /**
   * Declares no members here.
   */
  public static class CustomItem {
  }
}
