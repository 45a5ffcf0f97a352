// Stands in for Glide's CircleCrop (com.bumptech.glide.load.resource.bitmap.CircleCrop) under its lost name.
package f.c.a.o.q.d

import com.bumptech.glide.load.resource.bitmap.CircleCrop

class k_2 : CircleCrop()
