/*
 * Runnable that, when run, calls one of two static helpers on a with the stored manager and
 * context, chosen by reportType. Type 1 passes null and type 2 passes -1; any other value only
 * logs an unknown report type.
 */
package com.tencent.android.tpush.service.b;

import android.content.Context;

class MessageReportTask implements Runnable
{
  final a manager;
  Context context;
  int reportType;

  public MessageReportTask(a manager, Context context, int type)
  {
    this.manager = manager;
    this.context = context;
    this.reportType = type;
  }

  @Override
  public void run()
  {
    switch (this.reportType) {
    case 1:
      a.access$28600(this.manager, this.context, null);
      break;
    case 2:
      a.access$28700(this.manager, this.context, -1L);
      break;
    default:
      com.tencent.android.tpush.a.a.h("MessageManager", "unknown report type");
    }
  }
}
