/*
 * Base class for RPC service invocation handlers that keeps an Android context and the URL schemes
 * a handler accepts. All subclasses share one static worker pool sized from the CPU count. The
 * pool uses named daemon threads. getScheme and onReady have fixed default behaviour that
 * subclasses may override.
 */
package com.didi.sdk.net.rpc;

import android.content.Context;

import com.didiglobal.booster.instrument.ShadowThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * RPC Service调用代理抽象类.
 */
public abstract class AbstractRpcServiceInvocationHandler implements RpcServiceInvocationHandler {
  /**
   * CPU核心数量, 包括物理核和虚拟核
   */
  protected static final int NCPU = Runtime.getRuntime().availableProcessors();

  /**
   * 工作线程池核心线程数
   */
  protected static final int CORE_POOL_SIZE = NCPU + 1;

  /**
   * 工作线程池最大线程数
   */
  protected static final int MAXIMUM_POOL_SIZE = (NCPU << 1) + 1;

  /**
   * 线程保持活跃时间
   */
  protected static final int KEEP_ALIVE = 1;

  /**
   * 默认线程工厂实现
   */
  protected static final ThreadFactory DEFAULT_THREAD_FACTORY = new ThreadFactory() {
    // Numbers the threads from 1 upward, one step per thread, and is safe across concurrent calls.
    private final AtomicLong mCounter = new AtomicLong();

    public Thread newThread(final Runnable runnable) {
      final Thread thread = ShadowThread.newThread(runnable, "\u200bcom.didi.sdk.net.rpc.AbstractRpcServiceInvocationHandler$1");
      // The name set here replaces the name given when ShadowThread created the thread.
      thread.setName("TheOneNetRPC #" + mCounter.incrementAndGet());
      // Daemon threads do not keep the process alive once other work is done.
      thread.setDaemon(true);
      return thread;
    }
  };

  /**
   * 默认工作线程池实现
   */
  protected static final ExecutorService THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
      CORE_POOL_SIZE,
      MAXIMUM_POOL_SIZE,
      KEEP_ALIVE,
      TimeUnit.SECONDS,
      new LinkedBlockingQueue<Runnable>(128),
      DEFAULT_THREAD_FACTORY
  );

  private final Context mContext;

  private final String[] mSupportedSchemes;

  public AbstractRpcServiceInvocationHandler(final Context context, final String... supportedSchemes) {
    mContext = context;
    mSupportedSchemes = supportedSchemes;
  }

  public Context getContext() {
    return mContext;
  }

  @Override
  public String[] getSupportedSchemes() {
    // Returns the same array given to the constructor, not a copy.
    return mSupportedSchemes;
  }

  @Override
  @Deprecated
  public String getScheme() {
    // Always null, so scheme information comes from getSupportedSchemes.
    return null;
  }

  @Override
  public void onReady(final RpcServiceProxyEvent event) {
    // do nothing by default
  }
}
