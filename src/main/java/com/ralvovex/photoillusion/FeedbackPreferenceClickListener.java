package com.ralvovex.photoillusion;

import android.content.Intent;
import android.preference.Preference;


final class FeedbackPreferenceClickListener implements Preference.OnPreferenceClickListener {

    final SettingsActivity activity;

    FeedbackPreferenceClickListener(SettingsActivity settingsActivity) {
        activity = settingsActivity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent("android.intent.action.SEND");
        // EXTRA_EMAIL expects a String array, here one recipient read from a string resource.
        intent.putExtra("android.intent.extra.EMAIL", new String[] {
            activity.getString(R.string.configFeedbackSummary)
        });
        intent.putExtra("android.intent.extra.SUBJECT", (new StringBuilder()).append(activity.getString(R.string.app_name)).append(" ").append(activity.versionName).toString());
        // message/rfc822 limits the chooser to email apps; returning true marks the click handled.
        intent.setType("message/rfc822");
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.configFeedbackChooseEmail)));
        return true;
    }
}
