#!/usr/bin/env python3
"""Writes the test building that the locator stand-in (locator.c) serves: data/<id>/building.db in
the schema that com.norlavik.service.BuildingDbReader reads, and plain placeholder tiles under
data/<id>/tiles/<level>/default-map/<tileSize>/<row>_<col>.png. Coordinates are millimetres.
Run from anywhere: python3 stubs/locator/make_building.py"""
import os
import sqlite3
import struct
import zlib

BUILDING_ID = 1000
WIDTH_MM, HEIGHT_MM = 20000, 10000
MM_PER_PIXEL, TILE_SIZE = 50, 256  # the 256 tiles show 50 mm per pixel
MM_PER_PIXEL_BASE = MM_PER_PIXEL / TILE_SIZE  # a tile set of size s shows s * base mm per pixel
PIX_W, PIX_H = WIDTH_MM // MM_PER_PIXEL, HEIGHT_MM // MM_PER_PIXEL
# level -> (floor id, name, tile colour)
FLOORS = {0: (1, "Ground floor", (0xDD, 0xE6, 0xF0)), 1: (2, "First floor", (0xF0, 0xE6, 0xD2))}
POI, INBOUND, DEAD_ZONE = 0, 1, 2  # com.norlavik.model.Zone.ZoneType ordinals
ZONES = [  # name, description, zonetype, level, (left, top, right, bottom)
    ("Z-101", "Cafe", POI, 0, (1000, 1000, 6000, 4000)),
    ("Z-102", "Bookshop", POI, 0, (12000, 1000, 19000, 5000)),
    ("inbound-0", "Ground floor", INBOUND, 0, (0, 0, WIDTH_MM, HEIGHT_MM)),
    ("stairs-0", "Stairwell", DEAD_ZONE, 0, (9000, 7000, 11000, 9500)),
    ("Z-201", "Exhibition", POI, 1, (2000, 2000, 9000, 8000)),
    ("Z-202", "Lounge", POI, 1, (13000, 5000, 18000, 9000)),
    ("stairs-1", "Stairwell", DEAD_ZONE, 1, (9000, 7000, 11000, 9500)),
]
WALLS = [  # level, points
    (0, [(0, 0), (WIDTH_MM, 0), (WIDTH_MM, HEIGHT_MM), (0, HEIGHT_MM), (0, 0)]),
    (0, [(10000, 0), (10000, 6000)]),
    (1, [(0, 0), (WIDTH_MM, 0), (WIDTH_MM, HEIGHT_MM), (0, HEIGHT_MM), (0, 0)]),
]


def png(width, height, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\0" + bytes(rgb) * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def main():
    root = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data", str(BUILDING_ID))
    os.makedirs(root, exist_ok=True)
    db_path = os.path.join(root, "building.db")
    if os.path.exists(db_path):
        os.remove(db_path)
    db = sqlite3.connect(db_path)
    db.execute("PRAGMA page_size=512")
    db.executescript("""
        CREATE TABLE building(id INTEGER PRIMARY KEY, latorigin INTEGER, lonorigin INTEGER, name TEXT,
                              description TEXT, rotation REAL);
        CREATE TABLE floor(id INTEGER PRIMARY KEY, name TEXT, description TEXT, level INTEGER, mmheight INTEGER,
                           mmwidth INTEGER, mmleftorigin INTEGER, mmtoporigin INTEGER);
        CREATE TABLE map(id INTEGER PRIMARY KEY, floor_id INTEGER, maxTileSize INTEGER, mmPerPixelBase REAL);
        CREATE TABLE tiles(id INTEGER PRIMARY KEY, map_id INTEGER, countHorizontalTiles INTEGER,
                           countVerticalTiles INTEGER, sumPixHeight INTEGER, sumPixWidth INTEGER, tileSize INTEGER);
        CREATE TABLE edge(id INTEGER PRIMARY KEY, floor_id INTEGER);
        CREATE TABLE edgepoint(id INTEGER PRIMARY KEY, edge_id INTEGER, x INTEGER, y INTEGER, sortOrder INTEGER);
        CREATE TABLE zone(id INTEGER PRIMARY KEY, name TEXT, description TEXT, speed REAL, floor_id INTEGER,
                          zonetype INTEGER);
        CREATE TABLE zonepoint(id INTEGER PRIMARY KEY, zone_id INTEGER, x INTEGER, y INTEGER, sortOrder INTEGER);
        CREATE TABLE metadata(name TEXT, value TEXT);
    """)
    db.execute("INSERT INTO building VALUES (?, ?, ?, ?, ?, ?)",
               (BUILDING_ID, 52520000, 13405000, "Test building", "Building served by the locator stand-in", 0.0))
    db.execute("INSERT INTO metadata VALUES ('proximity_map', 'false')")
    cols, rows = -(-PIX_W // TILE_SIZE), -(-PIX_H // TILE_SIZE)
    for level, (floor_id, name, colour) in FLOORS.items():
        db.execute("INSERT INTO floor VALUES (?, ?, ?, ?, ?, ?, 0, 0)", (floor_id, name, name, level, HEIGHT_MM, WIDTH_MM))
        db.execute("INSERT INTO map VALUES (?, ?, ?, ?)", (floor_id, floor_id, TILE_SIZE, MM_PER_PIXEL_BASE))
        db.execute("INSERT INTO tiles VALUES (?, ?, ?, ?, ?, ?, ?)", (floor_id, floor_id, cols, rows, PIX_H, PIX_W, TILE_SIZE))
        tile_dir = os.path.join(root, "tiles", str(level), "default-map", str(TILE_SIZE))
        os.makedirs(tile_dir, exist_ok=True)
        for r in range(rows):
            for c in range(cols):
                w, h = min(TILE_SIZE, PIX_W - c * TILE_SIZE), min(TILE_SIZE, PIX_H - r * TILE_SIZE)
                with open(os.path.join(tile_dir, "%d_%d.png" % (r, c)), "wb") as f:
                    f.write(png(w, h, colour))
    for level, points in WALLS:
        edge = db.execute("INSERT INTO edge(floor_id) VALUES (?)", (FLOORS[level][0],)).lastrowid
        for i, (x, y) in enumerate(points):
            db.execute("INSERT INTO edgepoint(edge_id, x, y, sortOrder) VALUES (?, ?, ?, ?)", (edge, x, y, i))
    for name, desc, zonetype, level, (l, t, r, b) in ZONES:
        zone = db.execute("INSERT INTO zone(name, description, speed, floor_id, zonetype) VALUES (?, ?, 1.0, ?, ?)",
                          (name, desc, FLOORS[level][0], zonetype)).lastrowid
        for i, (x, y) in enumerate([(l, t), (r, t), (r, b), (l, b)]):
            db.execute("INSERT INTO zonepoint(zone_id, x, y, sortOrder) VALUES (?, ?, ?, ?)", (zone, x, y, i))
    db.commit()
    db.execute("VACUUM")
    db.close()


if __name__ == "__main__":
    main()
