/*
 * Binds game cards in a RecyclerView, using the games_card layout and a list supplied through
 * setGames. Each row shows the photo, a favorite corner and a release countdown. The corner
 * forwards the game to the view model's updateFavorite. The image opens the fragment's game info
 * view and advances the fragment's adCounter, whose value decides when an ad is loaded and when it
 * is shown.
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
import com.syredor.cominggamesps5.view.HomeFragment
import com.syredor.cominggamesps5.viewmodel.HomeViewModel
import java.util.Date

class HomeAdapter(private val mainActivityContext: Context, private val viewModel: HomeViewModel, private val homeFragment: HomeFragment): RecyclerView.Adapter<HomeAdapter.ViewHolder>() {

    /**
     * Starts empty, so getItemCount reports zero until setGames runs.
     */
    private var gameList = emptyList<GameEntity>()

    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val gameImage: ImageView = view.findViewById(R.id.game_image)
        val favoriteButton: ImageView = view.findViewById(R.id.favorite_button)
        val daysToRelease: TextView = view.findViewById(R.id.days_to_release)
    }

    fun setGames(games: List<GameEntity>) {
        gameList = games
        // Replaces the list reference and rebinds every row, since no diff is computed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.games_card, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int)
    {
        //Get and Display Game images
        Picasso.with(mainActivityContext).load(gameList[position].photo).fit().centerCrop().into(holder.gameImage)

        //Check if the game is marked as favorite
        if (gameList[position].favorite) {
            holder.favoriteButton.setImageResource(R.drawable.corner_yellow)
        }
        else {
            holder.favoriteButton.setImageResource(R.drawable.corner_black)
        }

        //Give all of the Favorite Buttons an Onclick Listeners
        holder.favoriteButton.setOnClickListener {
            // position is captured at bind time and stays in step with gameList because setGames
            // rebinds all rows.
            viewModel.updateFavorite(gameList[position])
        }

        //Give the Game Image a Onclick Listener to show Game Info
        holder.gameImage.setOnClickListener {
            homeFragment.setGameInfo(gameList[position].description, gameList[position].photo, gameList[position].releasedate, gameList[position].youtube)
            homeFragment.showGameInfo()

            // Both checks use the count before the increment. A tap at counter 3 loads an ad, and
            // the tap at counter 5 (5 % 5 = 0) shows it two taps later.
            if (homeFragment.adCounter % 5 == 3) {
                homeFragment.loadAd()
            }
            if (homeFragment.adCounter % 5 == 0) {
                homeFragment.showAdIfLoaded()
            }

            homeFragment.adCounter++
        }

        //Display how many days till release
        val year = gameList[position].releasedate.substring(0, 4).toInt() - 1900
        val month = gameList[position].releasedate.substring(5, 7).toInt() - 1
        val day = gameList[position].releasedate.substring(8, 10).toInt()
        val date1 = Date(year, month, day)
        val date2 = Date()
        val differenceInMilliseconds = date1.time - date2.time
        // Truncating division plus one: 36 hours ahead gives 1 + 1 = 2, and 12 hours past gives 0
        // + 1 = 1.
        val differenceInDays = differenceInMilliseconds / (1000 * 60 * 60 * 24) + 1

        // There is no lower bound: a release 72 hours past gives -3 + 1 = -2, which still goes
        // into the days_to_release string. This adapter never changes the text's visibility.
        if (differenceInDays < 5000) {
            holder.daysToRelease.text = mainActivityContext.getString(R.string.days_to_release, differenceInDays)
        }
        else {
            // Counts of 5000 days or more use the unknown-release string instead of a number.
            holder.daysToRelease.text = mainActivityContext.getString(R.string.days_to_release_unknown)
        }
    }

    override fun getItemCount(): Int = gameList.size
}
