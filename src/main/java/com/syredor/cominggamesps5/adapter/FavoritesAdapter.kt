/*
 * Binds game cards in a RecyclerView from a list that setGames replaces as a whole. Each row loads
 * the game photo with Picasso, shows a yellow or black favorite corner, and shows a countdown
 * computed from releasedate. Tapping the corner hands the game to the view model's updateFavorite.
 * Tapping the image fills and shows the fragment's game info view and steps the fragment's
 * adCounter, which all rows share and which decides when an ad is loaded and when it is shown.
 */
package com.syredor.cominggamesps5.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.syredor.cominggamesps5.R
import com.syredor.cominggamesps5.model.GameEntity
import com.syredor.cominggamesps5.view.FavoritesFragment
import com.syredor.cominggamesps5.viewmodel.FavoritesViewModel
import java.util.Date

class FavoritesAdapter(private val context: Context, private val viewModel: FavoritesViewModel, private val favoriteFragment: FavoritesFragment): RecyclerView.Adapter<FavoritesAdapter.ViewHolder>() {

    /**
     * Starts empty, so no rows appear until setGames is called.
     */
    private var gameList = emptyList<GameEntity>()

    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val gameImage: ImageView = view.findViewById(R.id.game_image)
        val favoriteButton: ImageView = view.findViewById(R.id.favorite_button)
        val daysToRelease: TextView = view.findViewById(R.id.days_to_release)
    }

    fun setGames(games: List<GameEntity>) {
        gameList = games
        // The whole list is swapped without a diff, so every row is rebound.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.games_card, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        Picasso.with(context).load(gameList[position].photo).fit().centerCrop().into(holder.gameImage)

        //Check if the game is marked as favorite
        if (gameList[position].favorite) {
            holder.favoriteButton.setImageResource(R.drawable.corner_yellow)
        }
        else {
            holder.favoriteButton.setImageResource(R.drawable.corner_black)
        }

        //Give the Favorite Button an Onclick Listener
        holder.favoriteButton.setOnClickListener {
            // position is captured at bind time. setGames rebinds every row through
            // notifyDataSetChanged, so it keeps matching gameList.
            viewModel.updateFavorite(gameList[position])
        }

        //Give the Game Image a Onclick Listener to show Game Info
        holder.gameImage.setOnClickListener {
            favoriteFragment.setGameInfo(gameList[position].description, gameList[position].photo, gameList[position].releasedate, gameList[position].youtube)
            favoriteFragment.showGameInfo()

            // Both checks use the count before the increment below. A tap at counter 3 loads an
            // ad, and the tap at counter 6 (6 % 5 = 1) shows it, so loading runs three taps ahead
            // of showing.
            if (favoriteFragment.adCounter % 5 == 3) {
                favoriteFragment.loadAd()
            }
            if (favoriteFragment.adCounter % 5 == 1) {
                favoriteFragment.showAdIfLoaded()
            }

            favoriteFragment.adCounter++
        }

        //Display how many days till release
        val year = gameList[position].releasedate.substring(0, 4).toInt() - 1900
        val month = gameList[position].releasedate.substring(5, 7).toInt() - 1
        val day = gameList[position].releasedate.substring(8, 10).toInt()
        val date1 = Date(year, month, day)
        val date2 = Date()
        val differenceInMilliseconds = date1.time - date2.time
        // The division truncates toward zero and then adds one: 36 hours ahead gives 1 + 1 = 2, 12
        // hours past release gives 0 + 1 = 1, and 30 hours past gives -1 + 1 = 0.
        val differenceInDays = differenceInMilliseconds / (1000 * 60 * 60 * 24) + 1

        if (differenceInDays > 0) {
            // Counts of 5000 days or more show the unknown-release string instead of a number.
            if (differenceInDays < 5000) {
                holder.daysToRelease.text = context.getString(R.string.days_to_release, differenceInDays)
                holder.daysToRelease.visibility = View.VISIBLE
            }
            else {
                holder.daysToRelease.text = context.getString(R.string.days_to_release_unknown)
                holder.daysToRelease.visibility = View.VISIBLE
            }
        }
        else {
            // Visibility is set in every branch because a recycled row keeps the value from its
            // previous game. INVISIBLE hides the text but keeps its space.
            holder.daysToRelease.visibility = View.INVISIBLE
        }
    }

    override fun getItemCount(): Int = gameList.size
}
