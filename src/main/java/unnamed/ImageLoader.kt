package unnamed

/**
 * The app's image-loading names, joined to Glide 4: ImageLoader.with(ctx).load(url) is
 * Glide.with(ctx).load(url), ImageOptions() a RequestOptions, ImageRequestListener a
 * RequestListener (onLoadFailed / onResourceReady).
 */
typealias ImageLoader = com.bumptech.glide.Glide
typealias ImageOptions = com.bumptech.glide.request.RequestOptions
typealias ImageRequestListener<T> = com.bumptech.glide.request.RequestListener<T>
typealias ImageTarget<T> = com.bumptech.glide.request.target.Target<T>
typealias DataSource = com.bumptech.glide.load.DataSource
typealias LoadPriority = com.bumptech.glide.Priority
