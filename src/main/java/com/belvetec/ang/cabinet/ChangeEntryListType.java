/*
 * Gson TypeToken subclass that keeps the generic type List<? extends ChangeEntry> at runtime for
 * deserializing a JSON array.
 */
package com.belvetec.ang.cabinet;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import unnamed.ChangeEntry;

public final class ChangeEntryListType extends TypeToken<List<? extends ChangeEntry>> {
  public ChangeEntryListType() {
  }
}
