{"success": 1, "haveAd": 0, "adLink": "http://ads.example/p3", "version": 8, "list": 2, "update": "http://update.example/app"}
