package com.valrimex.flash.ui.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.valrimex.flash.R
import com.valrimex.flash.ui.interfaces.OnItemCLickListener

// thumbnails of the acknowledgement photos; a tap on the cross removes one
class CreditImageAdapter(private val context: Context, private val paths: MutableList<String>) :
    RecyclerView.Adapter<CreditImageAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_credit_image, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.image.setImageBitmap(BitmapFactory.decodeFile(paths[position]))
        holder.delete.setOnClickListener { (context as OnItemCLickListener).onItemClick(holder.adapterPosition) }
    }

    override fun getItemCount() = paths.size

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val image: ImageView = v.findViewById(R.id.signature_preview)
        val delete: View = v.findViewById(R.id.delete_icon)
    }
}
