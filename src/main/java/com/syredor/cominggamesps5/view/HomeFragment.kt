/*
 * Shows the list of coming games in a RecyclerView fed by a view model, with a detail card laid
 * over it. onCreateView inflates the layout, binds the adapter, keeps the card's views in lateinit
 * fields and wires up refresh, tap and Back handling. The adapter receives this fragment along
 * with the view model. setGameInfo fills the card and showGameInfo reveals it, so both need
 * onCreateView to have run first. loadAd keeps an interstitial ad in mInterstitialAd when loading
 * succeeds, and showAdIfLoaded shows it only if one is held.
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
import com.syredor.cominggamesps5.adapter.HomeAdapter
import com.syredor.cominggamesps5.viewmodel.HomeViewModel

class HomeFragment : Fragment() {

    /**
     * These are set in onCreateView, and reading any of them before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var gameInfoCard: CardView
    lateinit var gameDescription: TextView
    lateinit var gameInfoImage: ImageView
    lateinit var releaseDate: TextView
    lateinit var trailerButton: Button
    lateinit var gameInfoConstraint: ConstraintLayout
    /**
     * Null until a load succeeds, and set back to null when a load fails; showAdIfLoaded checks it
     * before showing.
     */
    private var mInterstitialAd: InterstitialAd? = null

    var adCounter: Int = 3

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_home, container, false)
        // Scoped to this fragment, so the same view model is returned for as long as the fragment
        // lives, including across configuration changes.
        val viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        val recyclerView = view.findViewById<RecyclerView>(R.id.home_games_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.setHasFixedSize(true)

        val adapter = HomeAdapter(requireContext(), viewModel, this)
        recyclerView.adapter = adapter

        val refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.home_refresh_layout)
        // The spinner is cleared as soon as updateDatabase returns, and the adapter is then told
        // to redraw every row from the data it holds.
        refreshLayout.setOnRefreshListener {
            viewModel.updateDatabase()
            refreshLayout.isRefreshing = false
            adapter.notifyDataSetChanged()
        }

        gameInfoCard = view.findViewById(R.id.game_info_card_home)
        gameDescription = view.findViewById(R.id.game_description_home)
        gameInfoImage = view.findViewById(R.id.game_info_image_home)
        releaseDate = view.findViewById(R.id.release_date_home)
        trailerButton = view.findViewById(R.id.trailer_button_home)
        gameInfoConstraint = view.findViewById(R.id.game_info_constraint_home)

        // Tapping the card hides it; INVISIBLE keeps the card's layout space, unlike GONE.
        gameInfoCard.setOnClickListener {
            gameInfoCard.visibility = View.INVISIBLE
        }

        // Observed with the view's lifecycle, so updates stop once the view is destroyed. Each
        // emission replaces the adapter's list; an empty list shows the three no-games texts and
        // any other list hides them.
        viewModel.getAllComingGames().observe(viewLifecycleOwner, { comingGames ->
            adapter.setGames(comingGames)
            if (comingGames.isEmpty()) {
                view.findViewById<TextView>(R.id.no_games_text).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.no_games_text2).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.no_games_text3).visibility = View.VISIBLE
            } else {
                view.findViewById<TextView>(R.id.no_games_text).visibility = View.INVISIBLE
                view.findViewById<TextView>(R.id.no_games_text2).visibility = View.INVISIBLE
                view.findViewById<TextView>(R.id.no_games_text3).visibility = View.INVISIBLE
            }
        })

        // While this fragment's view exists and the info card is shown, Back only hides the card.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            if (gameInfoCard.visibility == View.VISIBLE) {
                gameInfoCard.visibility = View.INVISIBLE
            } else {
                // With no card shown, back is handed on to leave the screen.
                isEnabled = false
                // Disabling first stops the dispatcher from calling this callback again, so the
                // press goes to the next handler or to the activity's default. Re-enabling
                // afterwards lets a later Back close the card again.
                requireActivity().onBackPressedDispatcher.onBackPressed()
                isEnabled = true
            }
        }

        return view
    }

    fun showGameInfo() {
        gameInfoCard.visibility = View.VISIBLE
    }

    fun setGameInfo(description: String, photo: String, release: String, trailer: String) {
        gameDescription.text = description
        // The image loads asynchronously, and the background is tinted only once loading succeeds;
        // the empty callback leaves everything unchanged on failure.
        Picasso.with(context).load(photo).into(gameInfoImage, object : Callback.EmptyCallback() {
            override fun onSuccess() {
                // The cast requires the loaded drawable to be a BitmapDrawable.
                val drawable = gameInfoImage.drawable as BitmapDrawable
                val bitmap = drawable.bitmap
                val colours = IntArray(2)
                // The colour is sampled at three quarters of the width and height, so a 400 by 200
                // bitmap gives pixel (300, 150).
                colours[0] = bitmap.getPixel(
                    (0.75 * bitmap.width).toInt(), (0.75 * bitmap.height).toInt()
                )
                colours[1] = Color.BLACK
                // The gradient runs from the sampled colour at the top to black at the bottom.
                val gd = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colours)
                gd.cornerRadius = 0f
                gameInfoConstraint.background = gd
            }
        })
        // Only these exact strings select fixed texts from resources in place of a formatted date.
        when (release) {
            "2050-01-01" -> {
                releaseDate.text = getString(R.string.release_date_unknown)
            }
            "2021-12-31" -> {
                releaseDate.text = getString(R.string.release_date_2021)
            }
            "2022-12-31" -> {
                releaseDate.text = getString(R.string.release_date_2022)
            }
            "2023-12-31" -> {
                releaseDate.text = getString(R.string.release_date_2023)
            }
            else -> {
                // Expects yyyy-MM-dd, so "2022-03-05" gives year "2022", month "03" and day "05",
                // and month 3 selects March. A shorter string throws
                // StringIndexOutOfBoundsException, and a non-numeric month throws
                // NumberFormatException.
                val year = release.substring(0,4)
                val month = release.substring(5,7)
                val day = release.substring(8,10)
                // A month outside 1 to 12 matches no branch, so the previous text stays in place.
                when(month.toInt()){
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
            }
        }

        // Each call replaces the listener, so the button opens the trailer passed most recently.
        val uri: Uri = Uri.parse(trailer)
        trailerButton.setOnClickListener{
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, uri
                )
            )
        }
    }

    fun loadAd() {
        val adRequest = AdRequest.Builder().build()

        // Loading runs asynchronously, and one of the callbacks below decides whether an ad is
        // kept.
        InterstitialAd.load(requireContext(),"ca-app-pub-0000000000000000/0000000000", adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                println(adError.message)
                mInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                mInterstitialAd = interstitialAd
            }
        })
    }

    fun showAdIfLoaded(){
        if(mInterstitialAd != null) {
            // show needs an Activity, so the fragment's context is cast to one; requireContext
            // throws if the fragment is not attached.
            mInterstitialAd?.show(requireContext() as Activity)
        }
    }
}
