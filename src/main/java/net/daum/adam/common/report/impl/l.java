/*
 * Sends crash reports to REPORT_URL by HTTP POST and keeps unsent ones in a store under the name
 * crash_info.xml. a(e) sends a given report or, when passed null, takes the stored one out of the
 * store, then starts a thread named CrashReportSender around m. d(e) builds a form-encoded body
 * from the report entries, with REFERER moved to a header, and hands the report to b(e) to be
 * stored again when the send does not succeed. c() sets up a native crash handler once, when n.a
 * allows it.
 */
package net.daum.adam.common.report.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Time;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.daum.adam.common.report.impl.n.NativeCrashHandler;
import net.daum.adam.publisher.impl.a_2;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

/**
 * Single instance from a(); a(Context) must run first, since a(e) and b(e) use context and
 * reportStore unchecked.
 */
public final class l
{
  /**
   * Read from a_2 once, when the class loads.
   */
  private static final String REPORT_URL = a_2.a;
  private Context context;
  /**
   * Guards a(Context): once set, later calls change nothing, even with another context.
   */
  private boolean initialized = false;
  private NativeCrashHandler nativeCrashHandler = null;
  private c session = null;
  private d reportStore = null;
  /**
   * Created when the class loads, so a() never returns null.
   */
  private static final l INSTANCE = new l();
  
  // Posts the report; keeps it for a later attempt when the server does not answer 200
  static void d(e report)
  {
    // Does nothing unless a_2.b is true. A timeout or IO error stores the report again; other
    // thrown errors are swallowed.
    if (a_2.b) {
      DefaultHttpClient httpClient = new DefaultHttpClient();
      try
      {
        // Socket and connection timeouts are both 3000 ms; a timeout is an IOException, so the
        // report is stored again.
        httpClient.getParams().setIntParameter("http.socket.timeout", 3000).setIntParameter("http.connection.timeout", 3000);
        HttpPost httpRequest = new HttpPost(REPORT_URL);
        httpRequest.setHeader("User-Agent", "Android");
        httpRequest.setHeader("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,*/*;q=0.5");
        httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
        // The report is cast to EnumMap; a failing cast lands in the Throwable catch and the
        // report is neither sent nor stored.
        String query = a((EnumMap)report);
        httpRequest.setEntity(new StringEntity(query, "UTF-8"));
        // REFERER is left out of the body and sent only as this header, and only when the report
        // has one.
        if (report.a(k.REFERER) != null) {
          httpRequest.setHeader(new BasicHeader("REFERER", report.a(k.REFERER)));
        }
        if (httpClient.execute(httpRequest).getStatusLine().getStatusCode() != 200) {
          a().b(report);
        }
      }
      catch (UnsupportedEncodingException localUnsupportedEncodingException) {}
      catch (IOException localIOException) {
        a().b(report);
      }
      catch (Throwable localThrowable) {}
      finally {
        // Runs on every path, so each call's client releases its connections.
        httpClient.getConnectionManager().shutdown();
      }
    }
  }
  
  /**
   * Entries come in enum order with REFERER skipped; each key is lower-cased, both sides are
   * URL-encoded as UTF-8 and null becomes empty, so SERVICE "a b" with REFERER "x" gives
   * service=a+b.
   */
  private static String a(EnumMap params)
    throws UnsupportedEncodingException
  {
    StringBuilder body = new StringBuilder();
    for (Map.Entry entry : (Set<Map.Entry>)params.entrySet()) {
      if (!entry.getKey().equals(k.REFERER))
      {
        // The ampersand goes only between pairs, never before the first one.
        if (body.length() != 0) {
          body.append('&');
        }
        String key = entry.getKey().toString().toLowerCase(Locale.ENGLISH);
        Object value = entry.getValue();
        if (value == null) {
          value = "";
        }
        body.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value
          .toString(), "UTF-8"));
      }
    }
    return body.toString();
  }
  
  public static l a()
  {
    return INSTANCE;
  }
  
  public void a(Context ctx)
  {
    // A null context returns without marking the instance initialized, so a later call with a real
    // context still sets it up.
    if ((this.initialized) || (ctx == null)) {
      return;
    }
    this.context = ctx;
    
    Time now = new Time();
    now.setToNow();
    
    // The session gets the current time at setup and is what d() returns.
    this.session = new c(this.context, now);
    
    this.reportStore = new d(this.context);
    
    this.initialized = true;
  }
  
  public void a(e report)
  {
    // Offline, nothing is sent or read back, so a stored report stays where it is.
    ConnectivityManager conMgr = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
    if ((netInfo == null) || (!netInfo.isConnected())) {
      return;
    }
    if (report == null)
    {
      // The stored file is deleted before sending; a non-200 reply or an IO error writes it back.
      report = this.reportStore.a("crash_info.xml");
      if (report != null) {
        this.reportStore.b("crash_info.xml");
      } else {
        return;
      }
    }
    String service = report.a(k.SERVICE);
    // A report without a SERVICE value is dropped, including one just removed from the store.
    if (service != null) {
      new Thread(new m(this, report), "CrashReportSender").start();
    }
  }
  
  public void b()
  {
    // Does nothing until a(Context) has run.
    if (this.initialized) {
      i.a().a(this.context);
    }
  }
  
  public void b(e report)
  {
    Object service = report.get(k.SERVICE);
    // Reports without a SERVICE value are not stored.
    if (service != null) {
      this.reportStore.a(report, "crash_info.xml");
    }
  }
  
  public void c()
  {
    if (!this.initialized) {
      return;
    }
    // n.a.b() runs first, and the result of n.a.a() decides whether the native handler is set up.
    net.daum.adam.common.report.impl.n.a.b();
    if ((net.daum.adam.common.report.impl.n.a.a())) {
      // The null check creates and starts the handler at most once for this instance.
      if (this.nativeCrashHandler == null)
      {
        this.nativeCrashHandler = new NativeCrashHandler();
        this.nativeCrashHandler.a();
      }
    }
  }
  
  public c d()
  {
    return this.session;
  }
}
