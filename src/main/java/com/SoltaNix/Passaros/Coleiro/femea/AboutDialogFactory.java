package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {

    /**
     * Returns a new, unshown dialog on each call, so the caller must call show(). The analytics
     * event is logged on each call, whether or not the dialog is later shown.
     */
    static AlertDialog createAboutDialog(Context context) {

        // The app name is the format argument of the title string.
        final String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));

        // Both inflation and the builder use this wrapper, so the content view and the dialog
        // share the AboutDialog style.
        final Context themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View aboutView = View.inflate(themedContext, R.layout.about_dialog, null);

        TextView textVersion = (TextView) aboutView.findViewById(R.id.app_version);
        // The version text goes through Html.fromHtml, so markup in the string resource is
        // rendered. If the version lookup fails, the placeholder gets an empty string.
        if(textVersion != null)
            textVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, readVersionName(context))));

        TextView textDeveloper = (TextView) aboutView.findViewById(R.id.app_developer);
        if(textDeveloper != null) {
            // The name is wrapped in bold tags before Html.fromHtml, and the view is made visible
            // because the layout may start it hidden.
            textDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>" + "Jane Doe" + "</b>")));
            textDeveloper.setVisibility(View.VISIBLE);
        }

        TextView textBuild = (TextView) aboutView.findViewById(R.id.build_version);
        // The build text is passed as one string joined by a slash, not as two format arguments.
        if(textBuild != null)
            textBuild.setText(context.getString(R.string.about_dialog_build_version, "4.6.2" + "/" + "336"));

        TextView textCopyright = (TextView) aboutView.findViewById(R.id.copyright);
        if(textCopyright != null)
            textCopyright.setText(context.getString(R.string.about_dialog_copyright, String.valueOf(2016)));

        View separator = aboutView.findViewById(R.id.about_separator);
        if(separator != null)
            separator.setVisibility(View.VISIBLE);

        // This view and the logo and banner below are hidden and never filled in, so their layout
        // content stays off screen.
        View aboutAndromo = aboutView.findViewById(R.id.about_andromo);
        if(aboutAndromo != null)
            aboutAndromo.setVisibility(View.GONE);

        View andromoLogo = aboutView.findViewById(R.id.andromo_logo);
        if(andromoLogo != null)
            andromoLogo.setVisibility(View.GONE);

        View andromoBanner = aboutView.findViewById(R.id.andromo_banner);
        if(andromoBanner != null)
            andromoBanner.setVisibility(View.GONE);

        TextView customText = (TextView) aboutView.findViewById(R.id.custom_text);
        if(customText != null)
            customText.setVisibility(View.GONE);

        // The event is logged before the dialog is built, so it counts creations rather than
        // displays.
        AnalyticsHelper.logAboutShown();

        View analyticsNotice = aboutView.findViewById(R.id.analytics_notice);
        if(analyticsNotice != null)
            analyticsNotice.setVisibility(View.GONE);

        // A null listener on the positive button means OK only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext)
                .setTitle(title)
                .setView(aboutView)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon);

        return builder.create();
    }

    /**
     * Reads this package's own version name. If the package manager reports the package as not
     * found, the exception is swallowed and an empty string is returned instead.
     */
    private static String readVersionName(Context context) {
        try { return context.getPackageManager().getPackageInfo(context.getPackageName(), 0x00000080).versionName; }
        catch(PackageManager.NameNotFoundException e) { }
        return "";
    }
}
