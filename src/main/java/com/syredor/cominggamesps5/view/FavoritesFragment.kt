/*
 * Shows the user's favourite games in a list backed by FavoritesViewModel, with a detail card laid
 * over the list and an interstitial ad slot. onCreateView builds the list, wires swipe-to-refresh
 * and the back button, binds the card's views and observes the favourites so the empty-state views
 * follow the list. The adapter is given this fragment; setGameInfo fills the card and showGameInfo
 * reveals it. loadAd and showAdIfLoaded share mInterstitialAd, so showing does nothing until a
 * load has succeeded. The lateinit view fields are bound only in onCreateView, so the card methods
 * must not run before it.
 */
package com.syredor.cominggamesps5.view

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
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
import com.syredor.cominggamesps5.adapter.FavoritesAdapter
import com.syredor.cominggamesps5.viewmodel.FavoritesViewModel

class FavoritesFragment : Fragment() {

    private var mInterstitialAd: InterstitialAd? = null
    var adCounter : Int = 3

    /**
     * Bound in onCreateView; reading any of these earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var gameInfoCard : CardView
    lateinit var gameDescription : TextView
    lateinit var gameInfoImage: ImageView
    lateinit var releaseDate : TextView
    lateinit var trailerButton : Button
    lateinit var gameInfoConstraint : ConstraintLayout

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_favorites, container, false)

        val favoritesViewModel = ViewModelProvider(this).get(FavoritesViewModel::class.java)
        val favoritesRecyclerView = view.findViewById<RecyclerView>(R.id.favorites_games_recyclerview)
        favoritesRecyclerView.layoutManager = LinearLayoutManager(context)
        favoritesRecyclerView.setHasFixedSize(true)
        // The adapter gets the context, the shared view model and this fragment.
        val favoritesAdapter = FavoritesAdapter(requireContext(), favoritesViewModel, this)
        favoritesRecyclerView.adapter = favoritesAdapter

        val refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.favorite_refresh_layout)
        // The spinner is cleared as soon as updateDatabase returns, and notifyDataSetChanged
        // redraws whatever data the adapter holds; changed rows reach the adapter through the
        // observer below.
        refreshLayout.setOnRefreshListener {
            favoritesViewModel.updateDatabase()
            refreshLayout.isRefreshing = false
            favoritesAdapter.notifyDataSetChanged()
        }

        gameInfoCard = view.findViewById(R.id.game_info_card_fav)
        gameDescription = view.findViewById(R.id.game_description_fav)
        gameInfoImage = view.findViewById(R.id.game_info_image_fav)
        releaseDate = view.findViewById(R.id.release_date_fav)
        trailerButton = view.findViewById(R.id.trailer_button_fav)
        gameInfoConstraint = view.findViewById(R.id.game_info_constraint_fav)

        // A tap anywhere on the card hides it; INVISIBLE keeps its layout space.
        gameInfoCard.setOnClickListener {
            gameInfoCard.visibility = View.INVISIBLE
        }

        // Tied to the view lifecycle, so the callback is removed with the view. While the card is
        // shown, back only hides it.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            if (gameInfoCard.visibility == View.VISIBLE) {
                gameInfoCard.visibility = View.INVISIBLE
            } else {
                // With no card shown, back is handed on to leave the screen.
                isEnabled = false
                // Without the disable above, this call would run this same callback again;
                // re-enabling afterwards keeps the card-hiding behaviour for the next press.
                requireActivity().onBackPressedDispatcher.onBackPressed()
                isEnabled = true
            }
        }

        // Each new list replaces the adapter's data, and its emptiness decides which of list or
        // empty-state views the user sees.
        favoritesViewModel.getAllFavorites().observe(viewLifecycleOwner, { newList ->
            favoritesAdapter.setGames(newList)

            // An empty list shows the no-favourites text and image; any non-empty list hides them.
            if (newList.isEmpty()) {
                view.findViewById<TextView>(R.id.no_favorites_text).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.no_favorite_image).visibility = View.VISIBLE
            } else {
                view.findViewById<TextView>(R.id.no_favorites_text).visibility = View.INVISIBLE
                view.findViewById<ImageView>(R.id.no_favorite_image).visibility = View.INVISIBLE
            }

        })

        return view
    }

    fun showGameInfo() {
        gameInfoCard.visibility = View.VISIBLE
    }

    fun setGameInfo(
            description : String,
            photo: String,
            release : String,
            trailer : String
    ) {

        gameDescription.text = description

        // Picasso loads asynchronously. On success the pixel at 75% of width and height is
        // sampled, e.g. a 400x300 image gives pixel (300, 225), and the card background fades from
        // that colour at the top to black at the bottom.
        Picasso.with(context).load(photo).into(gameInfoImage, object : Callback.EmptyCallback() {
            override fun onSuccess() {
                val bitmap: Bitmap = (gameInfoImage.drawable as BitmapDrawable).bitmap
                val bottomColor: Int = bitmap.getPixel((bitmap.width * 0.75).toInt(), (bitmap.height * 0.75).toInt())
                val colors: IntArray = intArrayOf(bottomColor, Color.BLACK)
                val gradient = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
                gradient.cornerRadius = 0f
                gameInfoConstraint.background = gradient
            }
        })

        // These exact date strings are matched first and shown with their own string resources
        // instead of a day-month-year text.
        if (release == "2050-01-01") {
            releaseDate.text = getString(R.string.release_date_unknown)
        } else if (release == "2021-12-31") {
            releaseDate.text = getString(R.string.release_date_2021)
        } else if (release == "2022-12-31") {
            releaseDate.text = getString(R.string.release_date_2022)
        } else if (release == "2023-12-31") {
            releaseDate.text = getString(R.string.release_date_2023)
        } else {
            // Other dates are read as yyyy-MM-dd by fixed positions: "2022-03-09" gives year
            // "2022", month "03" and day "09", the day keeping its leading zero. A string shorter
            // than ten characters throws StringIndexOutOfBoundsException, and a non-numeric month
            // throws NumberFormatException.
            val year = release.substring(0, 4)
            val month = release.substring(5,7)
            val day = release.substring(8, 10)

            // A month outside 1 to 12 matches no branch, so releaseDate keeps its previous text.
            when(month.toInt()) {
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
                11-> releaseDate.text = getString(R.string.release_date, "November", day, year)
                12 -> releaseDate.text = getString(R.string.release_date, "December", day, year)
            }

        }

        // Each call replaces the listener, so the button opens the trailer of the game set most
        // recently.
        val trailerUrl = Uri.parse(trailer)
        trailerButton.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, trailerUrl))
        }
    }

    fun loadAd() {

        val adRequest = AdRequest.Builder().build()

        // The result arrives in the callback: a failure prints its message and clears the field, a
        // success stores the ad for showAdIfLoaded.
        InterstitialAd.load(requireContext(), "ca-app-pub-0000000000000000/0000000000", adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                println(adError.message)
                mInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                mInterstitialAd = interstitialAd
            }
        })
    }

    fun showAdIfLoaded() {
        // The fragment's context is cast to Activity to show the ad; with no loaded ad the safe
        // call skips it.
        mInterstitialAd?.show(requireContext() as Activity)
    }
}
