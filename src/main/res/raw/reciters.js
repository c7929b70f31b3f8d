[
	{"rc_name": "عبد الباسط عبد الصمد", "rc_link": "http://audio.example/basit/", "rc_not": "0", "notlist": ""},
	{"rc_name": "مشاري العفاسي", "rc_link": "http://audio.example/afasy/", "rc_not": "0", "notlist": ""},
	{"rc_name": "سعد الغامدي", "rc_link": "http://audio.example/ghamdi/", "rc_not": "1", "notlist": "1,18,36,55,67,112,113,114"}
]
