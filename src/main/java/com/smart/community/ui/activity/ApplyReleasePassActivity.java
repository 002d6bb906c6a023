package com.smart.community.ui.activity;

/**
 * The older pass list's (PassRecordsActivity) way into the release-pass application form.
 */
public class ApplyReleasePassActivity extends AddPassActivity {
}
