package com.belvetec.ang.cabinet;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import unnamed.ChangeEntry;

/**
 * Gson type token for a list of ChangeEntry.
 */
public final class UpdateChecker$loadNotes$1$raw$1 extends TypeToken<List<? extends ChangeEntry>> {
  public UpdateChecker$loadNotes$1$raw$1() {
  }
}
