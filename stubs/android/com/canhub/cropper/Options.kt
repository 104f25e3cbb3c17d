// Stand-in for the `options {}` builder of com.canhub.cropper (removed from the served android-image-cropper 4.5.0).
package com.canhub.cropper

import android.net.Uri

fun options(uri: Uri? = null, builder: CropImageOptions.() -> Unit = {}): CropImageContractOptions =
    CropImageContractOptions(uri, CropImageOptions().apply(builder))
