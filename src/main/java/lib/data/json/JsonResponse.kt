package lib.data.json

import com.google.gson.JsonObject

/** The JSON object the NewsLens upload and search answer with, as Gson reads it. */
typealias JsonResponse = JsonObject
