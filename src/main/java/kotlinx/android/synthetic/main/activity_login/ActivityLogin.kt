// The views of activity_login as the Kotlin Android Extensions plug-in named them (it does not run on Kotlin 2).
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import ru.jaltatec.app.R

val Activity.login: AutoCompleteTextView get() = findViewById(R.id.login)
val Activity.password: TextInputEditText get() = findViewById(R.id.password)
val Activity.passwordTextInputLayout: TextInputLayout get() = findViewById(R.id.passwordTextInputLayout)
val Activity.login_button: Button get() = findViewById(R.id.login_button)
val Activity.esiaAuthorizationButton: View get() = findViewById(R.id.esiaAuthorizationButton)
val Activity.loader: ImageView get() = findViewById(R.id.loader)
