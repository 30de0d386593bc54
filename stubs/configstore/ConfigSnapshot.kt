// Stand-in for the remote config store's activated snapshot: the config values and the
// personalization metadata of each personalized key.
package configstore

import org.json.JSONObject

class ConfigSnapshot(val configs: JSONObject, val personalizationMetadata: JSONObject)
