[
	{"rc_name": "ماهر المعيقلي", "rc_link": "http://audio.example/maher/", "rc_not": "0", "notlist": ""},
	{"rc_name": "ياسر الدوسري", "rc_link": "http://audio.example/yasser/", "rc_not": "1", "notlist": "1,2,3"}
]
