/*
 * Supplies an OkHttp Interceptor by calling fabricHttpErrorsInterceptor$app_DnevnikKzRelease on
 * the NetworkModule it was created with. It has no other dependencies, and get hands straight to
 * the static method, which refuses a null interceptor.
 */
package ru.jaltatec.app.core.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

public final class NetworkModule_FabricHttpErrorsInterceptor$app_DnevnikKzReleaseFactory implements Factory<Interceptor> {
  private final NetworkModule module;

  public NetworkModule_FabricHttpErrorsInterceptor$app_DnevnikKzReleaseFactory(NetworkModule module) {
    this.module = module;
  }

  /**
   * The module is asked again on every call, so reuse of one interceptor instance depends on the
   * module method.
   */
  @Override
  public Interceptor get() {
    return fabricHttpErrorsInterceptor$app_DnevnikKzRelease(module);
  }

  public static NetworkModule_FabricHttpErrorsInterceptor$app_DnevnikKzReleaseFactory create(
      NetworkModule module) {
    return new NetworkModule_FabricHttpErrorsInterceptor$app_DnevnikKzReleaseFactory(module);
  }

  /**
   * A null from the module becomes a NullPointerException with the shown message instead of being
   * returned.
   */
  public static Interceptor fabricHttpErrorsInterceptor$app_DnevnikKzRelease(
      NetworkModule instance) {
    return Preconditions.checkNotNull(instance.fabricHttpErrorsInterceptor$app_DnevnikKzRelease(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
