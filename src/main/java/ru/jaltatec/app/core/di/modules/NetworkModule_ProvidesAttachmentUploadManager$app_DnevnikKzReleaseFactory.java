/*
 * Supplies an UploadAttachmentsManager that NetworkModule builds around an AttachmentRepository.
 * The repository comes from a provider rather than being held directly, so it is resolved only
 * when get runs, once per call. get forwards the module and that repository to the static
 * providesAttachmentUploadManager$app_DnevnikKzRelease. That method invokes the module method and
 * throws NullPointerException with the shown message if it returns null.
 */
package ru.jaltatec.app.core.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.jaltatec.app.core.views.UploadAttachmentsManager;
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.AttachmentRepository;

public final class NetworkModule_ProvidesAttachmentUploadManager$app_DnevnikKzReleaseFactory implements Factory<UploadAttachmentsManager> {
  private final NetworkModule module;

  /**
   * Held as a provider so the repository is not requested when the factory is built, only when get
   * is called.
   */
  private final Provider<AttachmentRepository> attachmentRepositoryProvider;

  public NetworkModule_ProvidesAttachmentUploadManager$app_DnevnikKzReleaseFactory(
      NetworkModule module, Provider<AttachmentRepository> attachmentRepositoryProvider) {
    this.module = module;
    this.attachmentRepositoryProvider = attachmentRepositoryProvider;
  }

  /**
   * Each call repeats both the repository lookup and the module call, so no manager is kept by
   * this factory.
   */
  @Override
  public UploadAttachmentsManager get() {
    return providesAttachmentUploadManager$app_DnevnikKzRelease(module, attachmentRepositoryProvider.get());
  }

  public static NetworkModule_ProvidesAttachmentUploadManager$app_DnevnikKzReleaseFactory create(
      NetworkModule module, Provider<AttachmentRepository> attachmentRepositoryProvider) {
    return new NetworkModule_ProvidesAttachmentUploadManager$app_DnevnikKzReleaseFactory(module, attachmentRepositoryProvider);
  }

  /**
   * The null check covers only the manager returned by the module; the repository argument reaches
   * the module as given.
   */
  public static UploadAttachmentsManager providesAttachmentUploadManager$app_DnevnikKzRelease(
      NetworkModule instance, AttachmentRepository attachmentRepository) {
    return Preconditions.checkNotNull(instance.providesAttachmentUploadManager$app_DnevnikKzRelease(attachmentRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
