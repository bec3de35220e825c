/*
 * Shows the released-games list from ReleasedViewModel in a RecyclerView filled by
 * ReleasedAdapter, with swipe-to-refresh asking the view model to update its database. The
 * fragment passes itself to the adapter and exposes setGameInfo to fill a detail card and
 * showGameInfo to reveal it; tapping the card or pressing back hides it again. The card views are
 * lateinit fields bound in onCreateView, so both card methods need the view to exist first.
 * Interstitial ads go through loadAd, which stores a loaded ad in mInterstitialAd, and
 * showAdIfLoaded, which shows it only if a load has succeeded.
 */
package com.syredor.cominggamesps5.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.syredor.cominggamesps5.R
import com.syredor.cominggamesps5.adapter.ReleasedAdapter
import com.syredor.cominggamesps5.viewmodel.ReleasedViewModel

class ReleasedFragment : Fragment() {

    lateinit var trailerButton: Button
    lateinit var releaseDate: TextView
    lateinit var gameInfoImage: ImageView
    lateinit var gameDescription: TextView
    lateinit var gameInfoCard: CardView
    lateinit var gameInfoConstraint: ConstraintLayout
    /**
     * Stays null until a load succeeds and is reset to null on failure, so showAdIfLoaded does
     * nothing in those cases.
     */
    private var mInterstitialAd: InterstitialAd? = null
    var adCounter = 3

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView: View = inflater.inflate(R.layout.fragment_released, container, false)

        // ViewModelProvider(this) scopes the view model to the fragment, so it outlives a
        // recreated view.
        val viewModel: ReleasedViewModel =
            ViewModelProvider(this).get(ReleasedViewModel::class.java)

        val recyclerView = rootView.findViewById<RecyclerView>(R.id.released_games_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Tells the RecyclerView that adapter changes never alter its own size, so it can skip
        // relayout of the parent.
        recyclerView.setHasFixedSize(true)

        val adapter = ReleasedAdapter(requireContext(), viewModel, this)
        recyclerView.adapter = adapter

        val refreshLayout = rootView.findViewById<SwipeRefreshLayout>(R.id.released_refresh_layout)
        refreshLayout.setOnRefreshListener {
            viewModel.updateDatabase()
            // The spinner is cleared straight away, not when updateDatabase finishes; fresh rows
            // reach the adapter through the getAllReleasedGames() observer.
            refreshLayout.isRefreshing = false
            adapter.notifyDataSetChanged()
        }

        gameInfoCard = rootView.findViewById(R.id.game_info_card_rel)
        gameDescription = rootView.findViewById(R.id.game_description_rel)
        gameInfoImage = rootView.findViewById(R.id.game_info_image_rel)
        releaseDate = rootView.findViewById(R.id.release_date_rel)
        trailerButton = rootView.findViewById(R.id.trailer_button_rel)
        gameInfoConstraint = rootView.findViewById(R.id.game_info_constraint_rel)

        // INVISIBLE hides the card but keeps its layout space, unlike GONE.
        gameInfoCard.setOnClickListener {
            gameInfoCard.visibility = View.INVISIBLE
        }

        // Tied to viewLifecycleOwner so the callback is dropped with the view; while the card is
        // shown, back only hides it.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            if (gameInfoCard.visibility == View.VISIBLE) {
                gameInfoCard.visibility = View.INVISIBLE
            } else {
                // With no card shown, back is handed on to leave the screen.
                isEnabled = false
                requireActivity().onBackPressedDispatcher.onBackPressed()
                isEnabled = true
            }
        }

        // Each emitted list replaces the adapter's data for as long as the view lives.
        viewModel.getAllReleasedGames().observe(viewLifecycleOwner) {
            adapter.setGames(it)
        }

        return rootView
    }

    fun showGameInfo() {
        gameInfoCard.visibility = View.VISIBLE
    }

    fun setGameInfo(description: String, photo: String, release: String, trailer: String) {
        gameDescription.text = description
        // Picasso loads asynchronously, so the gradient is built only in onSuccess, once the
        // drawable is on the ImageView.
        Picasso.with(context).load(photo).into(gameInfoImage, object : Callback.EmptyCallback() {
            override fun onSuccess() {
                // Samples the pixel at three quarters of the width and height, so a 400x200 bitmap
                // gives (300, 150), and fades that colour to black from top to bottom as the card
                // background.
                val bitmap = (gameInfoImage.drawable as BitmapDrawable).bitmap
                val colors = intArrayOf(
                    bitmap.getPixel((bitmap.width * 0.75).toInt(), (bitmap.height * 0.75).toInt()),
                    Color.BLACK
                )
                val gd = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, colors
                )
                gd.cornerRadius = 0f
                gameInfoConstraint.background = gd
            }
        })
        // Expects a yyyy-MM-dd string: "2021-03-15" gives year "2021", month "03" and day "15",
        // and a string shorter than ten characters throws from substring.
        val year = release.substring(0 until 4)
        val month = release.substring(5 until 7)
        val day = release.substring(8 until 10)
        // "03" becomes 3 and picks "March"; the day keeps any leading zero, and a month outside 1
        // to 12 matches no branch, leaving the previous text in place.
        when (month.toInt()) {
            1 -> releaseDate.text = getString(R.string.release_date, "January", day, year)
            2 -> releaseDate.text = getString(R.string.release_date, "February", day, year)
            3 -> releaseDate.text = getString(R.string.release_date, "March", day, year)
            4 -> releaseDate.text = getString(R.string.release_date, "April", day, year)
            5 -> releaseDate.text = getString(R.string.release_date, "May", day, year)
            6 -> releaseDate.text = getString(R.string.release_date, "June", day, year)
            7 -> releaseDate.text = getString(R.string.release_date, "July", day, year)
            8 -> releaseDate.text = getString(R.string.release_date, "August", day, year)
            9 -> releaseDate.text = getString(R.string.release_date, "September", day, year)
            10 -> releaseDate.text = getString(R.string.release_date, "October", day, year)
            11 -> releaseDate.text = getString(R.string.release_date, "November", day, year)
            12 -> releaseDate.text = getString(R.string.release_date, "December", day, year)

        }
        // The listener is replaced on each call, so the button always opens the trailer passed
        // most recently.
        val uri = Uri.parse(trailer)
        trailerButton.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
    }
    fun loadAd() {
        val adRequest = AdRequest.Builder().build()

        // The load runs asynchronously; only the callback decides whether an ad is stored.
        InterstitialAd.load(
            requireContext(), "ca-app-pub-0000000000000000/0000000000", adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    System.out.println(adError.message)
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
            })
    }

    fun showAdIfLoaded() {
        // show needs an Activity, so the fragment's context is cast to one.
        mInterstitialAd?.show(requireContext() as Activity)
    }
}
