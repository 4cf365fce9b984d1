package com.fenvevo.fenvevo2.account

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.fenvevo.fenvevo2.AppStart
import com.fenvevo.fenvevo2.AppStart.next
import com.fenvevo.fenvevo2.R
import com.fenvevo.fenvevo2.account.Screens.click
import com.fenvevo.fenvevo2.account.Screens.type
import com.fenvevo.fenvevo2.ui.auth.AuthActivity
import com.fenvevo.fenvevo2.ui.fragment_wrapper.FragmentWrapperActivity
import com.fenvevo.fenvevo2.ui.mainActivity.MainActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The auth screen and the sign-in screens it opens, from the program's start, on the Firebase stand-ins. */
@RunWith(RobolectricTestRunner::class)
class SignInScreensTest {

    @Before
    fun freshStart() = Screens.freshStart()

    @Test
    fun landingShowsTheGuideAndOpensSignInChoiceOrMainScreen() {
        val auth = Screens.authScreen()
        val pager = auth.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.count)
        pager.currentItem = 2
        AppStart.idle()
        assertEquals(View.VISIBLE, (pager.adapter as androidx.fragment.app.FragmentStatePagerAdapter).getItem(2).requireView().visibility)

        for ((button, title) in listOf(R.id.btnLogin to R.string.login, R.id.btnRegistration to R.string.registration)) {
            click(auth, button)
            val choice = next<FragmentWrapperActivity>()
            assertEquals(auth.getString(title), choice.findViewById<TextView>(R.id.titleToolbarTextView).text)
        }
        click(auth, R.id.tvSkipThisStep)
        next<MainActivity>()
    }

    @Test
    fun emailSignUpOpensTheMainScreenSignedIn() {
        val choice = Screens.signInChoice(R.id.btnRegistration)
        click(choice, R.id.btnEmail)
        type(choice, R.id.emailEditText, "new.user@example.com")
        type(choice, R.id.paswwordEditText, "secret1")
        type(choice, R.id.ConfirmPasswordEditText, "secret1")
        click(choice, R.id.singUpButton)
        next<MainActivity>()
        assertEquals("new.user@example.com", FirebaseAuth.getInstance().currentUser?.email)
    }
}
