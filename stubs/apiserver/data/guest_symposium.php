<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>Guest symposium</title></head>
<body><h1>Guest symposium</h1><p>Thursday 15 June, 16:30, main hall: the guest society presents its cases.</p></body></html>
