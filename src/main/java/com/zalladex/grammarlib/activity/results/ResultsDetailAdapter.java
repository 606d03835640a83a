/*
 * Fills each row of a test's results list with one answered question: its intro, text,
 * explanation, the user's answer, the correct answer, the time taken and a right or wrong icon. In
 * math view the question and explanation are not placed in TextViews. They go into a WebView that
 * loads an HTML asset, and setHTMLContent puts them into the page's "content" element. A new row
 * does this from onPageFinished, and a recycled row does it at once. The ViewHolder caches the
 * row's views and its current math strings, which the page-finished callback reads. buildHtmlPage
 * is a separate path that builds a page from a static cached copy of the asset.
 */
package com.zalladex.grammarlib.activity.results;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.lib.HTMLHelper;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.SVGHelper;
import com.zalladex.grammarlib.model.Question;
import com.zalladex.grammarlib.model.UserTestQuestion;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ResultsDetailAdapter extends ArrayAdapter<UserTestQuestion> {

    /**
     * Default WebView font size, taken from the text_small dimension and converted from px to dp
     * when the adapter is constructed.
     */
    private int fontSizeDefaultSmall = Helper.pxToDp((int) AppLib.getContext().getResources().getDimension(R.dimen.text_small));

    /**
     * Shared by every adapter instance. It is filled on the first buildHtmlPage call and reused
     * after that.
     */
    private static String mathpage;
    /**
     * Asset chosen by screen size. Both the loadUrl in getView and buildHtmlPage use it.
     */
    private String htmlFile = AppLib.getEnumScreenSize().getHTMLFile();
    /**
     * Layout id inflated for each new row.
     */
    int resource;
    Context context;
    String response;

    public ResultsDetailAdapter(Context context, int resource, List<UserTestQuestion> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        UserTestQuestion item = getItem(position);

        // Text is localized only when both the global flag and the item allow it; otherwise every
        // string is shown as stored.
        boolean isLocalized = AppLib.LOCALIZE_NUMBERS && item.isNumLocalizationEnabled();

        final String sQuestion = isLocalized ? LangManager.textFormat(item.getQuestion()) : item.getQuestion();
        final String sExplanation = isLocalized ? LangManager.textFormat(item.getExplanation()) : item.getExplanation();
        final String sQuesIntro = isLocalized ? LangManager.textFormat(item.getQuestionIntro()) : item.getQuestionIntro();
        String sCorrect = isLocalized ? LangManager.textFormat(item.getCorrectAnswer()) : item.getCorrectAnswer();
        String sAnswer = isLocalized ? LangManager.textFormat(item.getAnswer()) : item.getAnswer();

        // A new row inflates the layout and builds a holder. A recycled row reuses the holder
        // stored as its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.TextViewQuestion);
            holder.name.setTypeface(AppLib.typefaceLite);

            holder.answer = convertView.findViewById(R.id.TextViewAnswer);
            holder.intro = convertView.findViewById(R.id.TextViewQuestionIntro);
            holder.intro.setTypeface(AppLib.typefaceLiteItalic);
            holder.explanation = convertView.findViewById(R.id.TextViewExplanation);
            holder.explanation.setTypeface(AppLib.typefaceLiteItalic);

            holder.duration = convertView.findViewById(R.id.TextViewDuration);
            holder.duration.setTypeface(AppLib.typefaceLite);

            holder.correct = convertView.findViewById(R.id.TextViewCorrect);
            holder.correct.setTypeface(AppLib.typefaceLite);

            holder.iGrade = convertView.findViewById(R.id.ImageViewAnswer);

            // In math view the question TextView is hidden, and the question and explanation are
            // shown together in the WebView instead.
            if(AppLib.isMathView()){
                holder.answer.setTypeface(Typeface.SERIF);
                holder.name.setVisibility(View.GONE);

                holder.vMathQuestion = convertView.findViewById(R.id.WebViewQuestion);
                holder.vMathQuestion.setVisibility(View.VISIBLE);

                // setHTMLContent replaces an element inside the loaded page, so content is
                // injected only from onPageFinished. It reads the holder's strings, so a row
                // recycled before its page finished shows its current position.
                holder.vMathQuestion.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.vMathQuestion.loadUrl("file:///android_asset/" + htmlFile);

                        holder.vMathQuestion.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                setHTMLContent(holder.vMathQuestion, holder.mathQuestion, holder.mathExplanation);
                            }
                        });
                    }
                });

                // JavaScript is enabled for the asset page. These settings are applied only when
                // the row is created, so a recycled row keeps the ones it already has.
                WebSettings ws = holder.vMathQuestion.getSettings();
                ws.setJavaScriptEnabled(true);
                ws.setDefaultFontSize(fontSizeDefaultSmall);
            }else{
                holder.answer.setTypeface(AppLib.typefaceLite);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

            if(AppLib.isMathView()){
                // A loaded page gets the content directly; a page still loading gets it from
                // onPageFinished.
                setHTMLContent(holder.vMathQuestion, sQuestion, sExplanation);
            }
        }
        // Updated on every bind, on both paths, so that a page that finishes loading later injects
        // the strings of the position the row shows now.
        holder.mathQuestion = sQuestion;
        holder.mathExplanation = sExplanation;

        // Outside math view the question and explanation go straight into TextViews as
        // HTML-formatted text.
        if(!AppLib.isMathView()){
            holder.name.setText(Helper.fromHtml(sQuestion));
            //explanation
            if(sExplanation!=null && !sExplanation.isEmpty()){
                holder.explanation.setVisibility(View.VISIBLE);
                holder.explanation.setText(Helper.fromHtml(sExplanation));
            }else{
                // A null or empty explanation blanks the text so a recycled row shows no earlier
                // explanation.
                holder.explanation.setText("");
            }
        }


        holder.correct.setText(Helper.fromHtml(sCorrect));
        holder.answer.setText(Helper.fromHtml(sAnswer));
        holder.duration.setText(Helper.getTimeDurationAsString(item.getDuration(), "MS"));

        // The icon is chosen only by isCorrect: the yes drawable for a right answer, the no
        // drawable otherwise.
        int res = item.isCorrect() ? R.drawable.yes : R.drawable.no;
        holder.iGrade.setImageResource(res);

        // The intro is hidden when null or empty and shown otherwise. Because it is switched both
        // ways, a recycled row never keeps an earlier intro's visibility.
        if(sQuesIntro!=null && !sQuesIntro.isEmpty()){
            holder.intro.setVisibility(View.VISIBLE);
            holder.intro.setText(Helper.fromHtml(sQuesIntro));
        }else{
            holder.intro.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * sQuestion must not be null, since it is lowercased straight away. The explanation may be
     * null or empty, in which case nothing is appended.
     */
    private void setHTMLContent(WebView wv, String sQuestion, String sExplanation) {
        String q = sQuestion;
        // The check ignores case and needs a space after the tag name, so "<SVG width=..." matches
        // but a bare "<svg>" does not.
        if( q.toLowerCase().contains("<svg ")){
            q = SVGHelper.resizeSVG4Resuts(q);
            if( AppLib.isDarkMode() ) {
                // replaceOnce wraps only the first svg element. For example, "<svg a>x</svg>"
                // becomes "<div class='svg-light'><svg a>x</svg></div>".
                q = AppLib.SURPRESS_ATTACHMENT_DARKENIZATION
                        ? StringUtils.replaceOnce(StringUtils.replaceOnce(q,"<svg","<div class='svg-light'><svg"),"</svg>","</svg></div>")
                        : SVGHelper.darkenize(q);
            }
        }
        if(sExplanation!=null && !sExplanation.equals("")){
            q+="<div class=\"font-small-italic\">"+sExplanation+"</div>";
        }

        // The whole markup, centered, replaces the page element with id "content".
        HTMLHelper.jsReplace(wv, "content", "<center>"+q+"</center>");

        // The jqMath test runs on q after the explanation has been appended, so math that appears
        // only in the explanation also triggers the reload.
        if (Question.isJQMathQuestion(q))
            HTMLHelper.jsJQMathReload(wv);
      }

    /**
     * Every "&nbsp;" in the cached page is replaced by s. For example, "<p>&nbsp;</p>" with s =
     * "x" gives "<p>x</p>".
     */
    public void buildHtmlPage(WebView wv, String s) {
        // The first call on any instance reads the asset, and every later call reuses that cached
        // text.
        if(mathpage == null) mathpage = HTMLHelper.loadFromAsset(getContext(), htmlFile);

        String thisPage = mathpage.replace("&nbsp;", s);
        // Using the assets folder as the base URL lets relative references in the page resolve
        // against the app's bundled assets.
        wv.loadDataWithBaseURL("file:///android_asset/", thisPage, "text/html", "UTF-8", null);
    }

    /**
     * Stored as the row view's tag. The two strings hold the last bound question and explanation
     * for the WebView callback.
     */
    static class ViewHolder {
        TextView name;
        TextView answer;
        TextView intro;
        TextView explanation;

        TextView duration;
        TextView correct;
        ImageView iGrade;

        WebView vMathQuestion;
        String mathQuestion;
        String mathExplanation;
    }


}
