-- preferences: table, id, name, type, pref, unique name
CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL, %s TEXT, %s TEXT, UNIQUE(%s))
