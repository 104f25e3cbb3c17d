/*
 * Supplies an OkHttp Interceptor by calling paymentStateInterceptor$app_DnevnikKzRelease on the
 * stored NetworkModule. It takes no other inputs, and get only forwards to the static method,
 * which rejects a null result.
 */
package ru.jaltatec.app.core.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

public final class NetworkModule_PaymentStateInterceptor$app_DnevnikKzReleaseFactory implements Factory<Interceptor> {
  private final NetworkModule module;

  public NetworkModule_PaymentStateInterceptor$app_DnevnikKzReleaseFactory(NetworkModule module) {
    this.module = module;
  }

  /**
   * Every call goes back to the module; this factory keeps no interceptor of its own.
   */
  @Override
  public Interceptor get() {
    return paymentStateInterceptor$app_DnevnikKzRelease(module);
  }

  public static NetworkModule_PaymentStateInterceptor$app_DnevnikKzReleaseFactory create(
      NetworkModule module) {
    return new NetworkModule_PaymentStateInterceptor$app_DnevnikKzReleaseFactory(module);
  }

  /**
   * Throws NullPointerException with the shown message if the module returns null, otherwise
   * returns its interceptor unchanged.
   */
  public static Interceptor paymentStateInterceptor$app_DnevnikKzRelease(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.paymentStateInterceptor$app_DnevnikKzRelease(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
