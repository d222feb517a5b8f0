package v1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import v2.o_2;

/**
 * Stand-in for the install-referrer client's service connection: it keeps the bound service in
 * its client.
 */
public class a_2 implements ServiceConnection {
  private final o_2 client;

  public a_2(o_2 client) {
    this.client = client;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    client.c = service;
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    client.c = null;
  }
}
