/*
 * Robolectric tests that call RecyclerAdapterHelper directly through its package-visible state.
 * Text is staged in textBuilder with a block type in textBlockInfo, then flushTextBlock emits one
 * Spanned into a list, and the tests read back the spans attached to it. Caption building,
 * heading-tag detection, URL span replacement and media aspect ratios are checked on the same
 * helper, so state left by one call, such as textBlockInfo or headingTag, carries into the next
 * call in the same test. Expected sizes come from TextAppearanceSpan built from the same style
 * resources, so the assertions follow the resources rather than fixed pixel values.
 */
package com.evrerel.flagship.features.articles.recycler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.QuoteSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.evrerel.text.BlockquoteSpan;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.ProportionalLayout;
import com.santarosapressdemocrat.android.prod.R;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RecyclerAdapterHelperTest {
  private final Context ctx = RuntimeEnvironment.getApplication();
  /**
   * JUnit makes a new test instance for each test method, so each test gets a fresh helper and no
   * state is shared between tests.
   */
  private final RecyclerAdapterHelper helper =
      new RecyclerAdapterHelper(ctx, null, R.style.ArticleStyle_Default, false);

  /**
   * Sets the block type, appends the text and flushes, then takes the first item of a fresh list
   * as the result. textBlockInfo.start is not reset here, so a start set by a test still applies
   * to its later calls.
   */
  private Spanned block(String type, String text) {
    helper.textBlockInfo.type = type;
    helper.textBuilder.append(text);
    ArrayList<Object> out = new ArrayList<>();
    helper.flushTextBlock(out);
    return (Spanned) out.get(0);
  }

  /**
   * Reference size resolved from a style resource, used as the expected size of the helper's style
   * spans.
   */
  private float size(int style) {
    return new TextAppearanceSpan(ctx, style).getTextSize();
  }

  /**
   * Requires exactly one WpTextAppearanceSpan over the block, so a duplicated or missing style
   * span fails here before any size is compared.
   */
  private static float styleSize(Spanned s) {
    WpTextAppearanceSpan[] all = s.getSpans(0, s.length(), WpTextAppearanceSpan.class);
    assertEquals(1, all.length);
    return all[0].getTextSize();
  }

  @Test
  public void buildsArticleTextAndCaption() {
    // The helper's base text size already equals the ArticleText size before any block is flushed.
    assertEquals(size(R.style.ArticleText), helper.textSizePx, 0);

    Spanned para = block("paragraph", "Body text.");
    assertEquals("Body text.", para.toString());
    assertEquals(size(R.style.ArticleText), styleSize(para), 0);
    assertEquals(1, para.getSpans(0, para.length(), GlobalFontAdjustmentSpan.class).length);
    // Flushing empties textBuilder, so the next block starts at offset 0.
    assertEquals(0, helper.textBuilder.length());
    assertEquals(size(R.style.ArticleText_Intro), styleSize(block("intro", "Lead.")), 0);
    Spanned quote = block("blockquote", "Quoted.");
    assertEquals(size(R.style.ArticleText), styleSize(quote), 0);
    BlockquoteSpan bar = quote.getSpans(0, quote.length(), BlockquoteSpan.class)[0];
    // The bar's leading margin is the colour-bar width plus the gap, both pixel sizes from
    // dimension resources.
    assertEquals(ctx.getResources().getDimensionPixelSize(R.dimen.article_text_blockquote_margin_color_size)
        + ctx.getResources().getDimensionPixelSize(R.dimen.article_text_blockquote_margin_gap_size), bar.getLeadingMargin(true));
    assertEquals(ctx.getColor(R.color.article_text_blockquote_margin_color), helper.blockquoteMarginColor);

    SpannableString caption = new SpannableString("Photo by Ann");
    // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, and the link covers "Ann" at offsets 9 to 12.
    caption.setSpan(new URLSpan("https://e.com/a"), 9, 12, 33);
    SpannableStringBuilder text = helper.buildCaptionText(caption, "AP");
    // The prefix and one space go in front of the caption, which moves every caption offset by 3.
    assertEquals("AP Photo by Ann", text.toString());
    WpTextAppearanceSpan prefix = text.getSpans(0, 2, WpTextAppearanceSpan.class)[0];
    assertEquals(Typeface.BOLD, prefix.getTextStyle());
    // The separating space at 2 to 3 has no style span, so the bold prefix style ends at 2 and the
    // caption style starts at 3.
    assertEquals(0, text.getSpans(2, 3, WpTextAppearanceSpan.class).length);
    assertEquals(size(R.style.ArticleText_ImageCaption), text.getSpans(3, 8, WpTextAppearanceSpan.class)[0].getTextSize(), 0);
    EmbeddedUrlSpan link = text.getSpans(0, text.length(), EmbeddedUrlSpan.class)[0];
    assertEquals("https://e.com/a", link.getURL());
    // The link moves from 9 to 12 and ends up at 12 to 15 because of the 3-character prefix. It is
    // also now an EmbeddedUrlSpan, not the original URLSpan.
    assertEquals(12, text.getSpanStart(link));
    assertEquals(15, text.getSpanEnd(link));
  }

  @Test
  public void blockTypesPickStylesAndOthersDropQuotes() {
    // "letter" gets its own style, while "extra" and "trailer" share the Footer style.
    assertEquals(size(R.style.ArticleText_Letter), styleSize(block("letter", "x")), 0);
    assertEquals(size(R.style.ArticleText_Footer), styleSize(block("extra", "x")), 0);
    assertEquals(size(R.style.ArticleText_Footer), styleSize(block("trailer", "x")), 0);
    // A QuoteSpan staged ahead of the block text is kept for a blockquote but removed for other
    // types. "caption" also falls back to the plain ArticleText size.
    helper.textBuilder.append("q", new QuoteSpan(), 33);
    Spanned kept = block("blockquote", "x");
    assertEquals(1, kept.getSpans(0, kept.length(), QuoteSpan.class).length);
    helper.textBuilder.append("q", new QuoteSpan(), 33);
    Spanned other = block("caption", "x");
    assertEquals(0, other.getSpans(0, other.length(), QuoteSpan.class).length);
    assertEquals(size(R.style.ArticleText), styleSize(other), 0);

    // A start of 5 is past the end of the 3-character block, so no style span covers 0 to 3. The
    // asserts that follow show that flushing leaves both type and start unchanged.
    helper.textBlockInfo.start = 5;
    Spanned late = block("intro", "abc");
    assertEquals(0, late.getSpans(0, 3, WpTextAppearanceSpan.class).length);
    assertEquals("intro", helper.textBlockInfo.type);
    assertEquals(5, helper.textBlockInfo.start);
  }

  @Test
  public void captionIsNullOnlyWithoutTextAndPrefix() {
    // With no prefix, both a null and an empty caption give null.
    assertNull(helper.buildCaptionText(null, null));
    assertNull(helper.buildCaptionText("", null));
    // With only a prefix, the result is the prefix plus its trailing space, "AP ". The single bold
    // span ends at 2 and does not cover the space.
    SpannableStringBuilder prefixOnly = helper.buildCaptionText(null, "AP");
    assertEquals("AP ", prefixOnly.toString());
    WpTextAppearanceSpan[] styles = prefixOnly.getSpans(0, 3, WpTextAppearanceSpan.class);
    assertEquals(1, styles.length);
    assertEquals(2, prefixOnly.getSpanEnd(styles[0]));
  }

  @Test
  public void headingTagIsResetWithoutWrapper() {
    // Detection ignores surrounding whitespace, case and attributes, and returns the lower-case
    // opening tag when a matching closing tag follows.
    assertEquals("<h2>", helper.detectHeadingTag("  <H2 class=x>Title</h2> "));
    // A heading with no closing tag is not detected.
    assertEquals("", helper.detectHeadingTag("<h3>unclosed"));
    helper.detectHeadingTag("<h6>x</h6>");
    // A non-heading after a detected heading gives "", so an earlier match does not stick.
    assertEquals("", helper.detectHeadingTag("<p>text</p>"));
    helper.detectHeadingTag("<h1>x</h1>");
    // Null input also resets, and the headingTag field holds the last result.
    assertEquals("", helper.detectHeadingTag(null));
    assertEquals("", helper.headingTag);
  }

  @Test
  public void linkifyReplacesUrlSpans() {
    SpannableString source = new SpannableString("see docs");
    URLSpan plain = new URLSpan("https://e.com/d");
    // Flag 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE. The replacement link keeps this flag, while the
    // style span added next to it uses 33.
    source.setSpan(plain, 4, 8, 17);
    SpannableStringBuilder text = helper.linkifyUrls(source);
    URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
    assertEquals(1, links.length);
    assertTrue(links[0] instanceof EmbeddedUrlSpan);
    assertEquals(4, text.getSpanStart(links[0]));
    assertEquals(17, text.getSpanFlags(links[0]));
    WpTextAppearanceSpan style = text.getSpans(4, 8, WpTextAppearanceSpan.class)[0];
    assertEquals(33, text.getSpanFlags(style));
    // -1 is the TextAppearanceSpan value for "no size set", so the surrounding text size is kept
    // under the link.
    assertEquals(-1, style.getTextSize());
    // The click needs a view whose context is an Activity, so the shadow can record the started
    // intent and its data URI.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    links[0].onClick(new TextView(activity));
    assertEquals("https://e.com/d", shadowOf(activity).getNextStartedActivity().getDataString());
    // The source still holds its original URLSpan, so linkifyUrls builds its result without
    // changing the input.
    assertSame(plain, source.getSpans(0, 8, URLSpan.class)[0]);
  }

  private ProportionalLayout media() {
    // The FrameLayout parent supplies layout params for inflation only; the inflated view is not
    // attached to it.
    return (ProportionalLayout) LayoutInflater.from(ctx).inflate(R.layout.article_media_item, new FrameLayout(ctx), false);
  }

  @Test
  public void mediaKeepsItsRatioOnSmallScreens() {
    ProportionalLayout box = media();
    // 1600 / 900 gives a ratio of about 1.7778.
    helper.applyMediaAspectRatio(1600, 900, box);
    assertEquals(1600f / 900, box.getAspectRatio(), 1e-4);
    // A negative height, and below a null width, set the ratio to 0.
    helper.applyMediaAspectRatio(1600, -1, box);
    assertEquals(0, box.getAspectRatio(), 0);
    helper.applyMediaAspectRatio(null, 900, box);
    assertEquals(0, box.getAspectRatio(), 0);
    ((ImageView) box.findViewById(R.id.article_media_image))
        .setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
    // With the ratio left at 0, a 400×200 bitmap makes the box use the image's own ratio of 400 /
    // 200 = 2.
    assertEquals(2, box.getAspectRatio(), 0);
  }

  @Test
  @Config(qualifiers = "large")
  public void mediaWrapsOnLargeScreens() {
    ProportionalLayout box = media();
    // With the "large" qualifier the media ratio is not applied. The ratio stays 0 and the layout
    // params become match_parent width (-1) and wrap_content height (-2).
    helper.applyMediaAspectRatio(1600, 900, box);
    assertEquals(0, box.getAspectRatio(), 0);
    assertEquals(-1, box.getLayoutParams().width);
    assertEquals(-2, box.getLayoutParams().height);
  }
}
