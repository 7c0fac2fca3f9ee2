/*
 * A no-argument deferred call bound to an activity. invoke() casts the activity to the screen type
 * that kind needs and returns that screen's static reload or show result. Kinds 0 and 1 need an
 * AdminServersActivity, and any other kind needs a FastConnectDevicesActivity.
 */
package com.belvetec.ang.cabinet;

import kotlin.jvm.functions.Function0;

// Действие без аргументов: kind выбирает, какое из действий экрана выполнить.
public final class SwitchCallable implements Function0 {
  public final FontScaleBaseActivity target;

  public final int kind;

  public SwitchCallable(FontScaleBaseActivity target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final Object invoke() {
    switch (kind) {
      case 0: {
        FontScaleBaseActivity activity = target;
        return AdminServersActivity.reloadServers((AdminServersActivity) activity);
      }
      case 1: {
        FontScaleBaseActivity activity = target;
        return AdminServersActivity.showServers((AdminServersActivity) activity);
      }
      // Every kind other than 0 and 1 reloads the devices list, and the cast throws if the target
      // is another screen.
      default: {
        FontScaleBaseActivity activity = target;
        return FastConnectDevicesActivity.reloadDevicesList((FastConnectDevicesActivity) activity);
      }
    }
  }
}
