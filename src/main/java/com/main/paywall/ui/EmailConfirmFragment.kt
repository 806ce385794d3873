/*
 * Inflates the email-confirmation screen and forwards taps on its resend button to the host, which
 * must implement Interaction. Both onAttach overloads store the host as interaction or throw when
 * it is null or lacks the interface; onDetach clears it, so a click after detach calls nothing.
 */
package com.main.paywall.ui

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.santarosapressdemocrat.android.prod.R

class EmailConfirmFragment : Fragment() {

    interface Interaction {
        fun resendLink()
    }

    /**
     * Set only by onAttach and cleared in onDetach; while null, resend taps are ignored.
     */
    var interaction:Interaction? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        context?: throw NullPointerException("Can not cast null to ${Interaction::class.java.simpleName}")
        if (context is Interaction) {
            interaction = context
        } else {
            throw ClassCastException("${context.javaClass} must implement ${Interaction::class.java.simpleName}")
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_email_confirm, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        interaction = null
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the view or the button is null, no listener is set.
        view?.findViewById<Button>(R.id.action_resend_link)?.setOnClickListener {
            interaction?.resendLink()
        }

    }

    /**
     * Applies the same check as the Context overload and assigns the same field, so either
     * callback sets up interaction.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        activity?: throw NullPointerException("Can not cast null to ${Interaction::class.java.simpleName}")
        if (activity is Interaction) {
            interaction = activity
        } else {
            throw ClassCastException("${activity.javaClass} must implement ${Interaction::class.java.simpleName}")
        }
    }

}
