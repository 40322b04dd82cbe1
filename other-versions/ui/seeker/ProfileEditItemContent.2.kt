package com.cc.chuchuang.ui.seeker

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds state owned by the caller; this class only reads videoUrl and uploading and never writes
 * them.
 */
class ProfileEditItemContent(
    private val context: Context,
    private val takeVideoLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val camPermLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val videoUrl: MutableState<String>,
    private val uploading: MutableState<Boolean>,
) {

    /**
     * The LazyItemScope receiver means this can only be invoked inside a lazy list item block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Column(
            modifier = Modifier.padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            Text(
                text = "视频自我介绍",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(8.dp))
            // An empty path means no video is stored yet, so the full-width record surface is
            // shown instead of the player.
            if(videoUrl.value.isNotEmpty()){
                // The player has weight 1f, so it takes whatever width is left after the 10dp
                // spacer and the record surface.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ){
                    // The stored video path is relative to the media host.
                    VideoPlayerView(
                        videoUrl = "https://media.example" + videoUrl.value,
                        modifier = Modifier
                            .weight(1f)
                            .height(140.dp)
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    // Keyed on the context and both launchers, so the same lambda is reused across
                    // recompositions until one of them changes.
                    val onClick = remember(context, takeVideoLauncher, camPermLauncher) {
                        {
                            startRecord(takeVideoLauncher, camPermLauncher, context)
                        }
                    }
                    Surface(
                        onClick = onClick,
                        shape = RoundedCornerShape(8.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant
                    ) {

                    }
                }
            }else {
                Surface(
                    onClick = remember(context, takeVideoLauncher, camPermLauncher) {
                        {
                            startRecord(takeVideoLauncher, camPermLauncher, context)
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant
                ) {
                    // The uploading state is passed through so this surface can reflect an upload
                    // in progress.
                    ProfileEditScreenUploadingContent(uploading)
                }
            }
        }
    }
}
