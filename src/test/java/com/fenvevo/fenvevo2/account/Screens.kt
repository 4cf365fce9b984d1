package com.fenvevo.fenvevo2.account

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fenvevo.fenvevo2.AppStart
import com.fenvevo.fenvevo2.AppStart.next
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.api.FirebaseStorageManager
import com.fenvevo.fenvevo2.api.FirestoreManager
import com.fenvevo.fenvevo2.di.FirebaseStorageManagerProvider
import com.fenvevo.fenvevo2.di.FirestoreManagerProvider
import com.fenvevo.fenvevo2.di.IndependentProvider
import com.fenvevo.fenvevo2.ui.auth.AuthActivity
import com.fenvevo.fenvevo2.ui.fragment_wrapper.FragmentWrapperActivity
import com.fenvevo.fenvevo2.data_model.FenvevoUser
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowToast

/** What the account screen tests share. */
object Screens {

    /**
     * Each test is a program start: the managers that the providers keep for the process are made anew
     * (each holds the storage of the test that made it) and nobody is signed in to the auth stand-in.
     */
    fun freshStart() {
        val field = IndependentProvider::class.java.getDeclaredField("lazyInstance").apply { isAccessible = true }
        field.set(FirestoreManagerProvider, lazy { FirestoreManager() })
        field.set(FirebaseStorageManagerProvider, lazy { FirebaseStorageManager() })
        FirebaseAuth.getInstance().signOut()
    }

    /** The auth screen of a first start, after the agreement. */
    fun authScreen(): AuthActivity {
        AppStart.splash().get().findViewById<View>(R.id.okBtn).performClick()
        return next()
    }

    /** The sign-in choice that the auth screen's Login or Registration button opens. */
    fun signInChoice(button: Int): FragmentWrapperActivity {
        click(authScreen(), button)
        return next()
    }

    /** The signed-in user's profile document as Firestore holds it. */
    fun storedUser(): FenvevoUser? = FirebaseFirestore.getInstance().collection("users")
            .document(FirebaseAuth.getInstance().currentUser!!.uid).get().result!!.toObject(FenvevoUser::class.java)

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        AppStart.idle()
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** The text of the app's last message (its own toast layout). */
    fun message(): String = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.text).text.toString()

    /** Idles the main looper until [done], for work that other threads hand back to it. */
    fun waitFor(done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            Thread.sleep(10)
            AppStart.idle(10)
        }
        assertTrue(done())
    }
}
