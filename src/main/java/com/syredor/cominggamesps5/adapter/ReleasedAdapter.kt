/*
 * Shows released games as cards, each with a cover image, a favorite corner and a hidden
 * days-to-release label. setGames replaces the whole list and redraws it. onBindViewHolder paints
 * each card from that list and wires two click handlers. The favorite corner passes the game to
 * the view model. Tapping the image pushes the game's details into the fragment, opens its info
 * view and advances the fragment's ad counter.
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
import com.syredor.cominggamesps5.view.ReleasedFragment
import com.syredor.cominggamesps5.viewmodel.ReleasedViewModel

class ReleasedAdapter(private val context: Context, private val viewModel: ReleasedViewModel,private val releasedFragment: ReleasedFragment) : RecyclerView.Adapter<ReleasedAdapter.ViewHolder>(){

    /**
     * Starts empty, so the list shows no cards until setGames is called.
     */
    private var gameList: List<GameEntity> = emptyList()

    fun setGames(games: List<GameEntity>) {
        this.gameList = games
        // The new list is not compared with the old one, so every visible card is rebound.
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val daysToRelease: TextView = view.findViewById(R.id.days_to_release)
        val favoriteButton: ImageView = view.findViewById(R.id.favorite_button)
        val gameImage: ImageView = view.findViewById(R.id.game_image)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.games_card, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return gameList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Picasso.with(context).load(gameList[position].photo).fit().centerCrop().into(holder.gameImage)
        // Both branches set the icon because holders are reused; otherwise a recycled card could
        // keep the previous game's favorite state.
        if (gameList[position].favorite){
            holder.favoriteButton.setImageResource(R.drawable.corner_yellow)
        } else {
            holder.favoriteButton.setImageResource(R.drawable.corner_black)
        }
        // The listener reads gameList[position] when clicked, so it sees whatever list
        // setGames last installed.
        holder.favoriteButton.setOnClickListener{
            viewModel.updateFavorite(gameList[position])
        }

        // The label keeps its layout space because INVISIBLE hides it without collapsing it,
        // unlike GONE.
        holder.daysToRelease.visibility = View.INVISIBLE

        holder.gameImage.setOnClickListener {
            releasedFragment.setGameInfo(gameList[position].description, gameList[position].photo, gameList[position].releasedate,gameList[position].youtube)
            releasedFragment.showGameInfo()
            // Load an ad ahead of time, then show it a few clicks later
            if (releasedFragment.adCounter % 5 == 3) {
                releasedFragment.loadAd()
            }
            if (releasedFragment.adCounter % 5 == 1){
                releasedFragment.showAdIfLoaded()
            }
            // The counter moves only after both checks, so each click is tested against its own
            // value.
            releasedFragment.adCounter ++
        }


    }

}
